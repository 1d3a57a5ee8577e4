// Stand-in for Minecraft's mutable text: literal content, a style and sibling texts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) {
        this.content = content;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** The given style wins; what it leaves unset keeps this text's own style. */
    public class_5250 method_27696(class_2583 style) {
        this.style = style.withParent(this.style);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(content);
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public class_5250 method_27662() {
        return new class_5250(content);
    }

    /** For the stand-in's printed frames: each styled run as "{style}text", siblings inheriting this style. */
    String describe(class_2583 parent) {
        class_2583 own = style.withParent(parent);
        String ownStyle = own.toString();
        StringBuilder text = new StringBuilder(content.isEmpty() || ownStyle.isEmpty() ? content : "{" + ownStyle + "}" + content);
        siblings.forEach(sibling -> text.append(((class_5250) sibling).describe(own)));
        return text.toString();
    }
}
