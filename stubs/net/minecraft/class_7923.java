// Stand-in for Minecraft's built-in registries: a handful of vanilla sound events and items.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_3414::new,
            "block.note_block.pling", "block.note_block.hat", "block.note_block.bell", "block.amethyst_block.chime",
            "entity.experience_orb.pickup", "ui.button.click", "entity.player.levelup");
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_1792::new,
            "stone", "diamond", "dirt", "apple", "compass");

    private class_7923() {
    }
}
