/*
 * Checks Media's URL helpers on a sample image. The test expects the host's leading letters to be
 * swapped for mob, emob or mobth while its number is kept (i1 to mob1, s12 to mob12). A given
 * query is appended after "?", or after "&" where the URL already has one. The album path and the
 * location are cut from the URL's path. The no-argument form must equal passing "".
 */
package com.bellazo.api.service.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MediaTest {

    @Test
    public void turnsItsUrlsIntoMobileUrlsAndAlbumPaths() throws Exception {
        Media media = new Media();
        media.setUrl("http://i1.bellazo.com/albums/a1/alice/trips/beach.jpg");
        media.setThumbUrl("http://i1.bellazo.com/albums/a1/alice/trips/th_beach.jpg");

        assertEquals("http://mob1.bellazo.com/albums/a1/alice/trips/beach.jpg", media.getMobileUrl());
        assertEquals("http://emob1.bellazo.com/albums/a1/alice/trips/beach.jpg?w=320", media.getEnhancedMobileUrl("w=320"));
        assertEquals("http://mobth1.bellazo.com/albums/a1/alice/trips/th_beach.jpg?w=80", media.getMobileThumbUrl("w=80"));
        assertEquals(media.getEnhancedMobileThumbUrl(), media.getEnhancedMobileThumbUrl(""));

        media.setUrl("http://s12.bellazo.com/albums/a1/alice/trips/beach.jpg?v=2");
        assertEquals("http://mob12.bellazo.com/albums/a1/alice/trips/beach.jpg?v=2&w=320", media.getMobileUrl("w=320"));

        assertEquals("/albums/a1/alice/trips", media.getAlbumPath());
        assertEquals("/trips", media.getLocation());
    }
}
