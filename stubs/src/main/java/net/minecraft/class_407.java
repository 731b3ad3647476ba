package net.minecraft;

/** Stand-in for the game's ConfirmLinkScreen (class_407): asks before opening a link; keeps the link. */
public class class_407 extends class_437 {
	/** Host side: the screen to go back to and the link. */
	public final class_437 parent;
	public final String url;

	public class_407(class_437 parent, String url) {
		super(class_2561.method_43470("Open link?"));
		this.parent = parent;
		this.url = url;
	}

	/** Shows the question over parent. */
	public static void method_49623(class_437 parent, String url) { class_310.method_1551().method_1507(new class_407(parent, url)); }
}
