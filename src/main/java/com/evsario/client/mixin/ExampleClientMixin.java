package com.evsario.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into the game client whose handler runs at the start of method_1514 and, with an empty
 * body, changes nothing there.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class ExampleClientMixin {
	@Inject(at = @At("HEAD"), method = "method_1514")
	private void init(CallbackInfo info) {
	}
}
