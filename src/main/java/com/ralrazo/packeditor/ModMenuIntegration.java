/*
 * Gives Mod Menu the editor screen as this mod's config screen, built from the parent screen it
 * passes in.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.gui.PackEditorScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return PackEditorScreen::new;
	}
}
