package com.mojang.blaze3d.pipeline;

/** Stand-in for the game renderer's RenderPipeline: a name only, nothing is rendered. */
public class RenderPipeline {
}
