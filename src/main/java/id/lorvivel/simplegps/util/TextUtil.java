package id.lorvivel.simplegps.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.ChatColor;

public final class TextUtil {

    private TextUtil() {}

    /** Disable the italic decoration on a component. */
    public static Component noItalic(Component c) {
        return c.decoration(TextDecoration.ITALIC, false);
    }

    /** Translate '&' color codes and strip legacy colors to raw text. */
    public static String stripLegacyColors(String s) {
        if (s == null) return "";
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', s));
    }

    // ------------------------- Key normalization -------------------------

    private static final Pattern SAFE = Pattern.compile("[^a-z0-9_-]");

    /** Normalize a user-entered name into a lowercase key; falls back to "location". */
    public static String normalizeKey(String name) {
        if (name == null) return "location";
        String k = name.toLowerCase(Locale.ROOT).trim();
        k = k.replaceAll("\\s+", "_");
        k = SAFE.matcher(k).replaceAll("");
        k = k.replaceAll("_+", "_");
        if (k.isBlank()) k = "location";
        return k;
    }

    /** Check if name is reasonable (1..32 chars after trim, matching the allowed pattern). */
    public static boolean isReasonableName(String s) {
        if (s == null) return false;
        s = s.trim();
        if (s.isEmpty() || s.length() > 32) return false;
        return s.matches("[\\p{L}\\p{N} _&-]+");
    }

    // ------------------------- SMALL CAPS -------------------------

    private static final Map<Character, Character> SMALLCAPS = new HashMap<>();
    static {
        String a = "abcdefghijklmnopqrstuvwxyz";
        String sc = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";
        for (int i = 0; i < a.length(); i++) SMALLCAPS.put(a.charAt(i), sc.charAt(i));
    }

    /** Convert ASCII letters to small caps, leaving other chars unchanged. */
    public static String toSmallCaps(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            char lower = Character.toLowerCase(ch);
            Character sc = SMALLCAPS.get(lower);
            out.append(sc != null ? sc : ch);
        }
        return out.toString();
    }

    // ------------------------- MiniMessage color specs -------------------------

    // Friendly color names
    private static final Map<String, String> NAMED = Map.ofEntries(
            Map.entry("white", "#FFFFFF"), Map.entry("pink", "#FFB3C6"),
            Map.entry("purple", "#C77DFF"), Map.entry("violet", "#CDB4DB"),
            Map.entry("yellow", "#FFF3A3"), Map.entry("gold", "#FFD166"),
            Map.entry("green", "#7BD88F"), Map.entry("lime", "#B9FBC0"),
            Map.entry("mint", "#AAF0D1"), Map.entry("aqua", "#7FDBFF"),
            Map.entry("sky", "#BFE9FF")
    );

    private static final Pattern HEX = Pattern.compile("^#[0-9a-fA-F]{6}$");
    private static final Pattern GRAD = Pattern.compile("^(grad|gradient):(#?[0-9a-fA-F]{6}):(#?[0-9a-fA-F]{6})$");

    /**
     * Parse user input into a MiniMessage start tag (named color, hex or gradient).
     * Returns Optional.of(spec) or Optional.empty() if invalid.
     * Special: returns Optional.of("listcolors") to show a sample list.
     */
    public static Optional<String> toMiniColorSpec(String input) {
        if (input == null) return Optional.empty();
        String s = input.trim();
        if (s.isEmpty()) return Optional.empty();

        String l = s.toLowerCase(Locale.ROOT);

        if (l.equals("listcolors")) {
            return Optional.of("listcolors");
        }

        if (NAMED.containsKey(l)) {
            return Optional.of("<" + NAMED.get(l) + ">");
        }

        if (HEX.matcher(s).matches()) {
            return Optional.of("<" + s + ">");
        }

        Matcher g = GRAD.matcher(l);
        if (g.matches()) {
            String h1 = g.group(2), h2 = g.group(3);
            if (!h1.startsWith("#")) h1 = "#" + h1;
            if (!h2.startsWith("#")) h2 = "#" + h2;
            return Optional.of("<gradient:" + h1 + ":" + h2 + ">");
        }

        return Optional.empty();
    }

    // ------------------------- Font style helpers -------------------------

    public enum FontStyle {
        NORMAL, BOLD, SMALLCAPS, BOLD_SMALLCAPS;

        public static Optional<FontStyle> parse(String s) {
            if (s == null) return Optional.empty();
            return switch (s.trim().toLowerCase(Locale.ROOT)) {
                case "normal" -> Optional.of(NORMAL);
                case "bold" -> Optional.of(BOLD);
                case "smallcaps" -> Optional.of(SMALLCAPS);
                case "bold_smallcaps", "boldsmallcaps" -> Optional.of(BOLD_SMALLCAPS);
                default -> Optional.empty();
            };
        }

        public String id() {
            return switch (this) {
                case NORMAL -> "normal";
                case BOLD -> "bold";
                case SMALLCAPS -> "smallcaps";
                case BOLD_SMALLCAPS -> "bold_smallcaps";
            };
        }
    }

    /** Apply the text transformation of a font style (small caps only; bold is added as a tag elsewhere). */
    public static String applyFontStyle(String input, FontStyle style) {
        String s = (input == null) ? "" : input;
        if (style == null) return s;

        return switch (style) {
            case NORMAL, BOLD -> s;
            case SMALLCAPS, BOLD_SMALLCAPS -> toSmallCaps(s);
        };
    }

    public static boolean isBold(FontStyle style) {
        return style == FontStyle.BOLD || style == FontStyle.BOLD_SMALLCAPS;
    }

    /** Build a MiniMessage name: optional color spec prefix, styled text (bold tag if needed), then reset. */
    public static String styledNameMini(String baseName, String prefixSpec, FontStyle style) {
        String text = applyFontStyle(baseName, style);
        boolean bold = isBold(style);

        StringBuilder sb = new StringBuilder();
        if (prefixSpec != null && !prefixSpec.isBlank()) sb.append(prefixSpec);
        if (bold) sb.append("<bold>");
        sb.append(text);
        if (bold) sb.append("</bold>");
        sb.append("<reset>");
        return sb.toString();
    }

    public static List<String> namedColors() {
        List<String> keys = new ArrayList<>(NAMED.keySet());
        keys.sort(String::compareToIgnoreCase);
        return keys;
    }
}
