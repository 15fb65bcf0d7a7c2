/*
 * Plays short sound effects and one background music track through MIDP media Players, each built
 * from a classpath resource whose path comes from SoundResources. playSound starts a new thread
 * that calls the synchronized playQueued. If the index differs from the current one, playQueued
 * releases the old effect and creates and realizes the new one, then prefetches and starts it.
 * Music uses a single player that is closed and rebuilt on each playMusic call. Exceptions from
 * loading or playback are caught and discarded.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer implements Runnable {
    SoundResources resources;

    /**
     * One slot per entry of SoundResources.soundPaths; stopAll loops over the
     * same count.
     */
    private Player[] players = new Player[SoundResources.soundPaths.length];

    /**
     * One shared music player, replaced by loadMusic and closed before each new track is loaded.
     */
    private Player musicPlayer;

    private boolean enabled = true;

    private final static int NO_SOUND = -1;

    private final static int NO_MUSIC = -1;

    /**
     * Static, so it is shared by every SoundPlayer instance; holds the index last started, or
     * NO_SOUND after a release.
     */
    private static int currentSound = NO_SOUND;

    /**
     * Written by scheduleSound and read by run().
     */
    int index;

    boolean looping;

    public final void setResources(SoundResources r) {
        this.resources = r;
    }

    /**
     * The MIME type comes from the extension, so "/exp.wav" becomes audio/x-wav; an unknown
     * extension returns before any player is created.
     */
    private void loadSound(int soundIndex) {
        String path = SoundResources.getSoundPath(soundIndex);
        try {
            InputStream soundInput = getClass().getResourceAsStream(path);
            String type;
            
            if (path.endsWith(".mid")) type = "audio/midi";
            else if (path.endsWith(".wav")) type = "audio/x-wav";
            else if (path.endsWith(".amr")) type = "audio/amr";
            else return;
            players[soundIndex] = Manager.createPlayer(soundInput, type);
            players[soundIndex].realize();
        } catch(Exception e) {
        }
    }

    private void loadMusic(int musicIndex) {
        String path = SoundResources.getMusicPath(musicIndex);
        try {
            InputStream musicInput = getClass().getResourceAsStream(path);
            if(path.endsWith(".mid")) 
                musicPlayer = Manager.createPlayer(musicInput, "audio/midi");
            musicPlayer.realize();
        } catch(Exception e) {
        }
    }

    public final void playSound(int soundIndex) {
        scheduleSound(soundIndex, false);
    }

    /**
     * addToQueue is only stored in looping.
     */
    private void scheduleSound(final int soundIndex, boolean addToQueue) {
        // The thread is handed its own index: a later call can change this field before it runs.
        this.index = soundIndex;
        this.looping = addToQueue;
        (new Thread(new Runnable() { public void run() { playQueued(soundIndex); } })).start();
    }

    /**
     * Synchronized so the threads from rapid playSound calls run one at a time over the shared
     * array. Calling playSound(2) twice skips the release and load the second time and restarts
     * player 2.
     */
    private synchronized void playQueued(int soundIndex) {
        if(!enabled
        || soundIndex == NO_SOUND) return;
        try {
            if(soundIndex != currentSound) {
                if(currentSound >= 0) releaseSound(currentSound);
                // Cleared before loading, so a failed load cannot leave currentSound naming a
                // released player.
                currentSound = NO_SOUND;
                loadSound(soundIndex);
            }
            if(players[soundIndex] == null) return;
            players[soundIndex].prefetch();
            players[soundIndex].start();
            // Set only once start has returned without throwing.
            currentSound = soundIndex;
        } catch(Exception e) {
        }
    }

    private void releaseSound(int soundIndex) {
        if(players[soundIndex] == null) return;
        try {
            // Cleared first, so it resets even when stop or deallocate throws.
            currentSound = NO_SOUND;
            players[soundIndex].stop();
            // The player stays in its slot, so a later prefetch can acquire its resources again.
            players[soundIndex].deallocate();
        } catch(Exception e) {
        }
    }

    public final void stopAll() {
        for(int i = 0; i < players.length; i++) releaseSound(i);
        stopMusic();
    }

    /**
     * Only -1 means loop forever; playMusic(0, 3) plays the track once.
     */
    public final void playMusic(int musicIndex, int loopCount) {
        startMusic(musicIndex, loopCount == -1);
    }

    private void startMusic(int musicIndex, boolean infiniteLoop) {
        if(!enabled
        || musicIndex == NO_MUSIC) return;
        if(musicIndex >= SoundResources.getMusicCount()) return;
        // The old player is closed before loadMusic overwrites the field.
        if(musicPlayer != null) musicPlayer.close();
        loadMusic(musicIndex);
        try {
            if(musicPlayer == null) return;
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(infiniteLoop ? -1 : 1);
            musicPlayer.start();
        } catch(Exception e) {
        }
    }

    public final void stopMusic() {
        try {
            if(musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
            }
        } catch(Exception e) {
        }
    }

    /**
     * Plays whatever index was stored last.
     */
    public final void run() {
        playQueued(index);
    }
}
