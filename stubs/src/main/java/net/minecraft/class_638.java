package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/** Stand-in for the game's ClientWorld (class_638): keeps its entities, the particles and fireworks added, and its time. */
public class class_638 {
	/** Host side: what is in the world and what was added; time goes up one a client tick. */
	public final List<class_1297> entities = new ArrayList<>();
	public final List<Particle> particles = new ArrayList<>();
	public final List<List<class_9283>> fireworks = new ArrayList<>();
	public long time;

	/** A particle added at a place. */
	public record Particle(class_2394 effect, double x, double y, double z) {}

	public long method_75260() { return time; }

	public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
		List<T> out = new ArrayList<>();
		for (class_1297 e : entities) {
			// Tests only the entity's position against the box; Minecraft tests whether its
			// bounding box intersects it.
			if (type.isInstance(e) && box.method_1008(e.method_23317(), e.method_23318(), e.method_23321()) && filter.test(type.cast(e))) out.add(type.cast(e));
		}
		return out;
	}

	public List<class_742> method_18456() {
		List<class_742> out = new ArrayList<>();
		for (class_1297 e : entities) if (e instanceof class_742 p) out.add(p);
		return out;
	}

	public class_1657 method_18470(UUID uuid) {
		for (class_1297 e : entities) if (e instanceof class_1657 p && p.method_5667().equals(uuid)) return p;
		return null;
	}

	public void method_53875(class_1297 entity) { entities.add(entity); }

	public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
		particles.add(new Particle(effect, x, y, z));
	}

	public void method_8547(double x, double y, double z, double vx, double vy, double vz, List<class_9283> explosions) {
		fireworks.add(explosions);
	}

	/** Plays a sound here: it goes to the client's sound manager. */
	public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
		// Position, category, pitch and distance are ignored here, whereas Minecraft plays the
		// sound at that spot with them.
		class_310.method_1551().method_1483().method_4873(new class_1109(sound.comp_3319(), volume));
	}
}
