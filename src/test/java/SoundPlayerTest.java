/*
 * Checks SoundPlayer by calling its public methods and reading its private fields musicPlayer,
 * players and the static currentSound through reflection. Most checks poll with await instead of
 * reading state at once. Each test stops every sound afterwards, so no test hears a player left
 * running by another.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs of SoundPlayer, as the game calls them, played through the sound card's stand-in
 * (stubs/asound.conf, which the pom hands to the tests).
 */
public class SoundPlayerTest {
    /**
     * The first test swaps in the MIDlet's own player, so the stop after that test reaches the
     * player the MIDlet started.
     */
    private SoundPlayer sound = new SoundPlayer();

    @After
    public void stopSound() {
        sound.stopAll();
    }

    @Test
    public void theHostStartsTheMIDletWhichSetsTheSoundGoing() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "SoundMIDlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The cast holds only if the MIDlet's SoundPlayer is the same class this test loads.
        sound = (SoundPlayer) get(midlet, "player");
        assertNotNull(sound.resources);
        assertEquals(Player.STARTED, music().getState());
        // startApp plays effects in index order, so reaching index 5 means the MIDlet has worked
        // through the effects up to that one.
        await(() -> currentSound() == 5);
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        // destroyApp calls stopAll, which leaves no current effect.
        assertEquals(-1, currentSound());
    }

    @Test
    public void anEffectPlaysAndOnlyTheCurrentOneStaysLoaded() throws Exception {
        for(int i = 0; i < SoundResources.soundPaths.length; i++) {
            final int index = i;
            sound.playSound(i);
            await(() -> currentSound() == index);
            assertEquals("audio/x-wav", players()[i].getContentType());
            assertTrue(players()[i].getMediaTime() > 0);
        }
        // Asking for the effect already current keeps its Player instead of loading a new one.
        Player current = players()[5];
        sound.playSound(5);
        Thread.sleep(500);
        assertSame(current, players()[5]);
        assertEquals(5, currentSound());
        // The copy keeps the old references, because the live array is refilled in place.
        Player[] before = players().clone();
        sound.playSound(0);
        sound.playSound(1);
        await(() -> players()[0] != before[0] && players()[1] != before[1]);
    }

    @Test
    public void noSoundPlaysNothingAndReleasesNothing() throws Exception {
        sound.playSound(2);
        await(() -> currentSound() == 2);
        // A negative index is ignored, so effect 2 stays current.
        sound.playSound(-1);
        Thread.sleep(500);
        assertEquals(2, currentSound());
    }

    @Test
    public void titleMusicLoopsOnlyForMinusOne() throws Exception {
        sound.playMusic(0, -1);
        Player looping = music();
        assertEquals("audio/midi", looping.getContentType());
        // The placeholder tune lasts one bar, 2 seconds.
        Thread.sleep(2500);
        assertEquals(Player.STARTED, looping.getState());
        sound.stopMusic();
        // A loop count of 3 instead of -1 plays a fixed number of times, after which the player
        // ends up closed.
        sound.playMusic(0, 3);
        Player once = music();
        assertNotSame(looping, once);
        await(() -> once.getState() == Player.CLOSED);
    }

    @Test
    public void musicThatIsNotThereDoesNotPlay() throws Exception {
        sound.playMusic(0, -1);
        Player title = music();
        // Both indexes are out of range, so the title music keeps its player and goes on playing.
        sound.playMusic(SoundResources.getMusicCount(), -1);
        sound.playMusic(-1, -1);
        assertSame(title, music());
        await(() -> title.getMediaTime() > 0);
    }

    @Test
    public void stopMusicStopsIt() throws Exception {
        sound.playMusic(0, -1);
        await(() -> music().getMediaTime() > 0);
        sound.stopMusic();
        long stoppedAt = music().getMediaTime();
        Thread.sleep(300);
        assertEquals(stoppedAt, music().getMediaTime());
    }

    @Test
    public void stopAllReleasesTheEffectAndStopsTheMusic() throws Exception {
        sound.playMusic(0, -1);
        sound.playSound(1);
        await(() -> currentSound() == 1);
        sound.stopAll();
        assertEquals(-1, currentSound());
        assertNotEquals(Player.STARTED, music().getState());
    }

    private Player music() throws Exception {
        return (Player) get(sound, "musicPlayer");
    }

    private Player[] players() throws Exception {
        return (Player[]) get(sound, "players");
    }

    private static int currentSound() throws Exception {
        // currentSound is static, so it is read with no owner object.
        return (Integer) get(null, "currentSound");
    }

    private static Object get(Object owner, String name) throws Exception {
        Field field = (owner == null ? SoundPlayer.class : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is tested before the deadline, so a condition already true passes at once;
        // otherwise it is polled every 50 ms for up to 10 seconds.
        for(long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
