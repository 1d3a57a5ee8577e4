// Stand-in for Minecraft's render layers: a layer is a name and, for textured ones, a texture.
package net.minecraft;

public final class class_12249 {
    private final String name;

    class_12249(String name) {
        this.name = name;
    }

    public static class_12249 method_76022(class_2960 texture) {
        return new class_12249("textured " + texture);
    }

    public static class_12249 method_76028(class_2960 texture) {
        return new class_12249("textured_see_through " + texture);
    }

    public static class_12249 method_75999() {
        return new class_12249("color");
    }

    public static class_12249 method_76001() {
        return new class_12249("color_see_through");
    }

    @Override
    public String toString() {
        return name;
    }
}
