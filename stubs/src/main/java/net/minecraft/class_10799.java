package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** Stand-in for the game's RenderPipelines (class_10799): the pipelines the mod names. */
public class class_10799 {
	/** GUI textured. */
	public static final RenderPipeline field_56883 = new RenderPipeline();
}
