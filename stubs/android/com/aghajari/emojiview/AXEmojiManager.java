// Stand-in for AXEmojiManager (com.aghajari.emojiview, AXEmojiView), not served by any registry:
// install keeps the provider whose emoji AXEmojiView shows; system fonts render the emoji.
package com.aghajari.emojiview;

import android.content.Context;

import com.aghajari.emojiview.appleprovider.AXAppleEmojiProvider;

public class AXEmojiManager {
    private static AXAppleEmojiProvider provider;

    public static void install(Context context, AXAppleEmojiProvider emojiProvider) {
        provider = emojiProvider;
    }

    public static AXAppleEmojiProvider getEmojiProvider() {
        return provider;
    }
}
