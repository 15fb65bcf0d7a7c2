import javax.microedition.midlet.MIDlet;

/**
 * Started by the phone: hands the resources to the sound player, plays the title music looping,
 * then each effect in turn. Every sound stops when the phone pauses or ends the MIDlet.
 */
public final class SoundMIDlet extends MIDlet {
    private SoundPlayer player = new SoundPlayer();

    public SoundMIDlet() {
        player.setResources(new SoundResources());
    }

    protected void startApp() {
        player.playMusic(0, -1);
        for(int i = 0; i < SoundResources.soundPaths.length; i++) {
            player.playSound(i);
            try {
                // Long enough for a placeholder effect to be heard to its end.
                Thread.sleep(1000);
            } catch(InterruptedException e) {
            }
        }
    }

    protected void pauseApp() {
        player.stopAll();
    }

    protected void destroyApp(boolean unconditional) {
        player.stopAll();
    }
}
