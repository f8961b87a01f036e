/*
 * Plays one MIDI resource at a time on a background thread started by the constructor. Callers
 * post a trackPaths index through requestTrack; the thread's loop takes the pending index, closes
 * the current player and opens a new one for that resource. Only the latest request made between
 * two polls is played, and a player that reaches its end or loses the device is closed by the
 * shared listener.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundManager implements Runnable {
    /**
     * -1 means nothing is pending; volatile so the polling loop sees writes made by other threads
     * without taking the lock.
     */
    volatile int pendingTrack = -1;
    private PlayerListener listener = null;
    private Player player = null;
    public Thread thread = null;

    public static final String[] trackPaths = {"/theme.mid", "/level_up.mid", "/high_score.mid",
    "/game_over.mid", "/star.mid", "/lightning.mid", "/bomb.mid", "/combo_5.mid", "/combo_4.mid",
    "/combo_3.mid", "/combo_2.mid", "/combo_1.mid", "/drop.mid", "/cycle.mid"};

    public SoundManager() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    private void playTrack(final int track) {
        try {
            // The previous player is closed first, so its track stops before the new one starts.
            stop();
            player = Manager.createPlayer(this.getClass().getResourceAsStream(trackPaths[track]),
                    "audio/midi");
            player.addPlayerListener(listener);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
       if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initListener() {
        listener = new PlayerListener() {
                public void playerUpdate(final Player player, final String event, final Object eventData)  {
                    // Compared by identity against the listener constants; a finished or
                    // interrupted track closes its own player, not a newer one.
                    if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.DEVICE_UNAVAILABLE) {
                        player.close();
                    }
                }
            };
    }

    public synchronized void requestTrack(final int track) {
        // Indexes outside trackPaths are dropped silently.
        if (track >= 0 && track < trackPaths.length) {
            this.pendingTrack = track;
        }
    }

    public void run() {
        // Made on this thread before the first poll, so playTrack never adds a null listener.
        initListener();
        while (true) {
            if (this.pendingTrack != -1) {
                // Taken and cleared under the lock before playing, so a request arriving at any
                // time waits its turn.
                int track;
                synchronized (this) {
                    track = this.pendingTrack;
                    this.pendingTrack = -1;
                }
                playTrack(track);
            }
        }
    }
}
