// Stand-in for ModMenu's entrypoint: the mod's config button opens the screen that this factory makes.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
