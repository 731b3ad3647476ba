package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's SoundManager (class_1144): keeps what is playing; nothing is heard. */
public class class_1144 {
	private final List<class_1113> playing = new ArrayList<>();

	public synchronized void method_4873(class_1113 sound) { playing.add(sound); }

	public synchronized void method_4870(class_1113 sound) { playing.remove(sound); }

	public synchronized boolean method_4877(class_1113 sound) { return playing.contains(sound); }

	/** Host side: the sounds playing now, oldest first. */
	public synchronized List<class_1113> playing() { return List.copyOf(playing); }
}
