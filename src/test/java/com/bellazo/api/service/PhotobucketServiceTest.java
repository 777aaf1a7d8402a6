/*
 * Runs each strategy through PhotobucketService against a local MediaApiStub server. The server is
 * started fresh from stubs/data.json before every test, so changes made in one test don't carry
 * into the next. The JVM-wide proxy properties route each plain-HTTP HttpURLConnection to that
 * server, whatever host the URL names. The tests check the values read from replies as well as the
 * exception types and statuses raised on errors. The last two tests call cacheCode and deserialize
 * directly, with no network.
 */
package com.bellazo.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bellazo.api.core.APIResponse;
import com.bellazo.api.service.exception.APIException;
import com.bellazo.api.service.exception.LoginException;
import com.bellazo.api.service.exception.SerializationException;
import com.bellazo.api.service.model.Album;
import com.bellazo.api.service.model.Category;
import com.bellazo.api.service.model.Media;
import com.bellazo.api.service.model.User;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.MediaApiStub;

/**
 * Each job through PhotobucketService, against a fresh stand-in of stubs/ reached as a proxy.
 */
public class PhotobucketServiceTest {

    /**
     * The image URL most tests act on, as alice.
     */
    private static final String BEACH = "http://i1.bellazo.com/albums/a1/alice/trips/beach.jpg";

    private HttpServer stub;
    /**
     * JUnit builds a new test instance for each method, so setApiKey in one test leaves the other
     * tests' service alone.
     */
    private PhotobucketService service = new PhotobucketService("149830482", "a1f21ceeaab95adb242958711c60b9f0");
    private User alice = new User();

    @Before
    public void startStub() throws Exception {
        stub = MediaApiStub.start(0, "stubs/data.json");
        // These properties are JVM-wide: requests to any host, such as api123.bellazo.com, reach
        // the local server's port.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
        alice.setUsername("alice");
        alice.setSubdomain("api123.bellazo.com");
        alice.setOauthToken("alice-token");
        alice.setOauthTokenSecret("alice-token-secret");
    }

    @After
    public void stopStub() {
        stub.stop(0);
    }

    private Media media(String url) {
        Media media = new Media();
        media.setUrl(url);
        return media;
    }

    @Test
    public void pingReadsTheReplyAndRefusesAnUnknownConsumer() throws Exception {
        assertEquals("pong", ((PingStrategy) service.execute(new PingStrategy())).getPingResponse());

        // An unknown consumer key makes the next call fail with a LoginException and status 401,
        // not a bare APIException.
        service.setApiKey("unknown");
        try {
            service.execute(new PingStrategy());
            fail();
        } catch (LoginException e) {
            assertEquals(401, e.getHttpStatus());
        }
    }

    @Test
    public void findsACategoryWithItsSubCategories() throws Exception {
        FindStuffCategoryStrategy find = new FindStuffCategoryStrategy();
        find.setCategoryName("animals");
        List<Category> categories = ((FindStuffCategoryStrategy) service.execute(find)).getCategories();
        assertEquals(1, categories.size());
        assertEquals("Animals", categories.get(0).getName());
        assertEquals("animals", categories.get(0).getTerm());
        List<Category> subs = categories.get(0).getCategories();
        assertEquals(2, subs.size());
        assertEquals("Funny Pets", subs.get(0).getName());
        assertEquals("funny pets", subs.get(0).getTerm());

        // The same strategy is reused with a new name; a name matching no category raises an
        // APIException with status 404.
        find.setCategoryName("No Such Category");
        try {
            service.execute(find);
            fail();
        } catch (APIException e) {
            assertEquals(404, e.getHttpStatus());
        }
    }

    @Test
    public void setsTitleAndDescription() throws Exception {
        Media media = media(BEACH);
        // The "&" and "%" check that these characters survive form encoding of the body and the
        // signature over it.
        media.setTitle("Sunset & sea");
        service.execute(new MediaSetTitleStrategy(alice, media));
        media.setDescription("Last evening, 100% calm");
        service.execute(new MediaSetDescriptionStrategy(alice, media));

        // the move reply carries what the stand-in stored
        Media stored = media(BEACH);
        // Renaming to the current name without an album leaves the media where it is and only
        // reads back the stored title and description.
        MoveMediaStrategy rename = new MoveMediaStrategy(alice, stored);
        rename.setNewName("beach");
        service.execute(rename);
        assertEquals("Sunset & sea", stored.getTitle());
        assertEquals("Last evening, 100% calm", stored.getDescription());

        try {
            // A URL no user owns fails with 404.
            service.execute(new MediaSetTitleStrategy(alice, media("http://i1.bellazo.com/albums/a1/alice/none.jpg")));
            fail();
        } catch (APIException e) {
            assertEquals(404, e.getHttpStatus());
        }
    }

    @Test
    public void movesAndRenamesTheCallersMedia() throws Exception {
        Media media = media(BEACH);
        MoveMediaStrategy move = new MoveMediaStrategy(alice, media);
        // The test expects the new name's own extension to be dropped and the file's .jpg kept:
        // name "sunset", URL .../alice/favorites/sunset.jpg.
        move.setNewName("sunset.png");
        Album album = new Album();
        album.setPath("/favorites");
        move.setDestinationAlbum(album);
        service.execute(move);
        assertEquals("http://i1.bellazo.com/albums/a1/alice/favorites/sunset.jpg", media.getUrl());
        assertEquals("sunset", media.getName());
        assertEquals("Beach", media.getTitle());
        assertTrue(media.isPublic());

        // the root album, keeping the name
        album.setPath("/");
        // A path of "/" puts the file straight under the user's folder: .../alice/sunset.jpg.
        MoveMediaStrategy toRoot = new MoveMediaStrategy(alice, media);
        toRoot.setDestinationAlbum(album);
        service.execute(toRoot);
        assertEquals("http://i1.bellazo.com/albums/a1/alice/sunset.jpg", media.getUrl());

        try {
            // With neither a new name nor an album, the test expects an IllegalStateException,
            // which Strategy.execute wraps as the cause of an APIException.
            service.execute(new MoveMediaStrategy(alice, media));
            fail();
        } catch (APIException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void equalRequestsShareACacheCode() {
        Media media = media(BEACH);
        media.setTitle("Beach");
        String code = new MediaSetTitleStrategy(alice, media).cacheCode();
        // md5 formats with %032x, so leading zeros are kept and the code is always 32 lowercase
        // hex digits.
        assertTrue(code.matches("[0-9a-f]{32}"));
        Media same = media(BEACH);
        same.setTitle("Beach");
        // Two separate Media with the same URL and title give the same code; a different title
        // gives another.
        assertEquals(code, new MediaSetTitleStrategy(alice, same).cacheCode());
        same.setTitle("Sea");
        assertNotEquals(code, new MediaSetTitleStrategy(alice, same).cacheCode());
    }

    @Test
    public void unreadableOrFailedRepliesRaise() throws Exception {
        MediaSetTitleStrategy title = new MediaSetTitleStrategy(alice, media(BEACH));
        // response is protected and the test is in the same package, so deserialize reads a canned
        // reply with no network. A 200 whose body says Failed still raises, carrying code 7.
        title.response = new APIResponse(200, "{\"status\": \"Failed\", \"code\": 7, \"message\": \"quota\"}");
        try {
            title.deserialize();
            fail();
        } catch (APIException e) {
            assertEquals(7, e.getApiCode());
        }

        PingStrategy ping = new PingStrategy();
        // The transport type defaults to JSON, so deserialize takes the JSON reader, which the
        // test expects to raise SerializationException on this body.
        ping.response = new APIResponse(200, "<html>not json</html>");
        try {
            ping.deserialize();
            fail();
        } catch (SerializationException e) {
            // expected
        }
    }
}
