/**
 * Holds the fixed resource paths for one music track and six sound effects, with static accessors
 * using the same indices SoundPlayer uses for its players.
 */
final class SoundResources {
    public final static String[] musicPaths = {"/title.mid"};

    public final static String[] soundPaths = {"/exp.wav", "/thud.wav",
	    "/gasp.wav", "/ping.wav", "/shock.wav", "/whoosh.wav",};

    public SoundResources() {}

    public static String getSoundPath(int soundIndex) {
        return soundPaths[soundIndex];
    }

    public static int getMusicCount() {
        return musicPaths.length;
    }

    public static String getMusicPath(int musicIndex) {
        return musicPaths[musicIndex];
    }
}
