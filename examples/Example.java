/*
 * Example: every call of the library, run against the stand-in of stubs/ with a consumer and a
 * user from stubs/data.json. The README gives the commands that start the stand-in and run this.
 */
import com.bellazo.api.service.FindStuffCategoryStrategy;
import com.bellazo.api.service.MediaSetDescriptionStrategy;
import com.bellazo.api.service.MediaSetTitleStrategy;
import com.bellazo.api.service.MoveMediaStrategy;
import com.bellazo.api.service.PhotobucketService;
import com.bellazo.api.service.PingStrategy;
import com.bellazo.api.service.model.Album;
import com.bellazo.api.service.model.Category;
import com.bellazo.api.service.model.Media;
import com.bellazo.api.service.model.User;

/**
 * Runs one of each call in order and prints what each returns. The later media calls reuse one
 * Media, so each one sees what the call before it left there.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        PhotobucketService service = new PhotobucketService("149830482", "a1f21ceeaab95adb242958711c60b9f0");

        // execute hands back the strategy it ran, which is cast here to read the reply from it.
        PingStrategy ping = (PingStrategy) service.execute(new PingStrategy());
        System.out.println("ping: " + ping.getPingResponse());

        FindStuffCategoryStrategy find = new FindStuffCategoryStrategy();
        find.setCategoryName("animals");
        // Only the first level of sub categories is printed; any deeper levels of the tree are
        // skipped.
        for (Category category : ((FindStuffCategoryStrategy) service.execute(find)).getCategories()) {
            System.out.println("category: " + category.getName() + " (" + category.getDescription() + ")");
            for (Category sub : category.getCategories()) {
                System.out.println("  sub category: " + sub.getName() + " (" + sub.getDescription() + ")");
            }
        }

        // The same user values as PhotobucketServiceTest; the media strategies below take this
        // user together with the Media.
        User user = new User();
        user.setUsername("alice");
        user.setSubdomain("api123.bellazo.com");
        user.setOauthToken("alice-token");
        user.setOauthTokenSecret("alice-token-secret");
        Media media = new Media();
        media.setUrl("http://i1.bellazo.com/albums/a1/alice/trips/beach.jpg");
        media.setTitle("Sunset at the beach");
        // Setting the title and setting the description are two calls, each with its own strategy
        // over the same Media, with the field set just before each call.
        service.execute(new MediaSetTitleStrategy(user, media));
        media.setDescription("The last evening of the trip");
        service.execute(new MediaSetDescriptionStrategy(user, media));
        System.out.println("title and description set on " + media.getUrl());

        MoveMediaStrategy move = new MoveMediaStrategy(user, media);
        move.setNewName("sunset");
        Album album = new Album();
        album.setPath("/favorites");
        move.setDestinationAlbum(album);
        service.execute(move);
        // The test expects the move to update media from the reply. Here the URL becomes
        // .../alice/favorites/sunset.jpg, keeping the .jpg, and the title and description come
        // back as stored.
        System.out.println("moved to " + media.getUrl() + ": \"" + media.getTitle() + "\", \"" + media.getDescription() + "\"");
    }
}
