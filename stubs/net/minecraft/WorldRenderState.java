// Stand-in for Minecraft's world render state (a class the mod does not name): the camera state it reads.
package net.minecraft;

import org.joml.Quaternionf;

public final class WorldRenderState {
    public final CameraState field_63082;

    public WorldRenderState(class_243 position, Quaternionf orientation) {
        this.field_63082 = new CameraState(position, orientation);
    }

    public static final class CameraState {
        public final class_243 field_63078;
        public final Quaternionf field_63081;

        CameraState(class_243 position, Quaternionf orientation) {
            this.field_63078 = position;
            this.field_63081 = orientation;
        }
    }
}
