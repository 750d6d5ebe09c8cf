package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

	private byte data[];
	private int type = 1;
	private static Player player;
	private boolean loop;

	public SoundPlayer(String resource) throws IOException {
		StringBuffer sb0 = new StringBuffer();
		sb0.append("/").append(resource).append(".b");
		String resName = sb0.toString();

		InputStream is = "".getClass()
				.getResourceAsStream(resName);
		/*
		 * First byte is the type
		 */
		this.type = is.read();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		for (int n; (n = is.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		this.data = out.toByteArray();
		is.close();
	}

	/**
	 * Loads the data in the player
	 * @return true if successful
	 */
	public final boolean play() throws IOException, MediaException {
		stopAll();
		InputStream is = new ByteArrayInputStream(this.data);
		switch (this.type) {
			case 1:
				player = Manager.createPlayer(is, "audio/midi");
				break;
			case 3:
				player = Manager.createPlayer(is, "audio/mpeg");
				break;
			case 0:
				player = Manager.createPlayer(is, "audio/x-wav");
				break;
			case 2:
				player = Manager.createPlayer(is, "audio/amr");
				break;
		}
		player.addPlayerListener(this);
		player.realize();
		player.prefetch();
		VolumeControl vc;
		if ((vc = (VolumeControl) player.getControl("VolumeControl")) != null) {
			vc.setLevel(GameCanvas.soundVolume);
		}
		return true;
	}

	public static void stopAll() throws MediaException {
		if (player == null) {
			return;
		}
		player.stop();
		player.deallocate();
		player.close();
		player = null;
	}

	/**
	 * Plays the sound repeatedly (forever)
	 * @return boolean
	 */
	public final boolean loop() throws MediaException {
		loop = true;
		player.setLoopCount(10000);
		player.start();
		return true;
	}

	/**
	 * Plays the sound once
	 * @return boolean
	 */
	public final boolean playOnce() throws MediaException {
		loop = false;
		player.setLoopCount(1);
		player.start();
		return true;
	}

	public final void playerUpdate(Player player, String event, Object data) {
		if (event == PlayerListener.END_OF_MEDIA && !this.loop && player == SoundPlayer.player) {
			try {
				SoundPlayer.stopAll();
			} catch (Exception e) {
			}
			return;
		}
	}
}
