// Part of the stand-in for the Bukkit API: Minecraft's section-sign colour and format codes.
package org.bukkit;

public enum ChatColor {
    /**
     * Only eight of Bukkit's codes.
     */
    AQUA('b'), BOLD('l'), DARK_GRAY('8'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00A7[0-9A-FK-OR]", "");
    }
}
