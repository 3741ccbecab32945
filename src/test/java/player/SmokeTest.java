package player;

import static org.junit.Assert.assertTrue;

import com.telraren.eitvplay.player.EitvPlayerActivity;

import org.junit.Test;

import static com.telraren.eitvplay.userinterface.activities.MainActivityTest.texts;

public class SmokeTest extends PlayerTest {
    @Test
    public void smoke() {
        signIn("maria@centuryplay.test", "senha123");
        EitvPlayerActivity player = start(openMediaIntent(media("videos", "v1")));
        await(() -> requests().contains("segments/0-10.aac"));
        System.out.println("TEXTS " + texts(player.getWindow().getDecorView()));
        System.out.println("REQ " + requests());
    }
}
