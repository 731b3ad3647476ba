package net.minecraft;

/** Stand-in for the game's Identifier (class_2960): a namespace and a path. */
public final class class_2960 {
	private final String namespace, path;

	private class_2960(String namespace, String path) {
		// the game's rule: a-z, 0-9, _ - . (and / in the path); it throws on anything else
		if (!valid(namespace, false) || !valid(path, true)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in " + namespace + ":" + path);
		this.namespace = namespace;
		this.path = path;
	}

	public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

	public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }

	/** tryParse(namespace, path): null where the name breaks the rule. */
	public static class_2960 method_43902(String namespace, String path) {
		return valid(namespace, false) && valid(path, true) ? new class_2960(namespace, path) : null;
	}

	private static boolean valid(String s, boolean path) {
		return s.chars().allMatch(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/');
	}

	public String method_12836() { return namespace; }

	public String method_12832() { return path; }

	@Override public boolean equals(Object o) {
		return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path);
	}

	@Override public int hashCode() { return namespace.hashCode() * 31 + path.hashCode(); }

	@Override public String toString() { return namespace + ":" + path; }
}
