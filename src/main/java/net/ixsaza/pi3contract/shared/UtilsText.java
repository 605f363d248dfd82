/*
 * Detects markup in text and turns it into Android styled text, and converts between single key
 * characters and emoji strings. A static initializer fills the forward map from parallel tables
 * when the class loads, then inverts it into the reverse map, so both lookups rely on that
 * one-time setup.
 */
package net.ixsaza.pi3contract.shared;

import java.util.HashMap;

public class UtilsText {
    // Key character -> emoji string
    static HashMap<Character, String> msEmojiMap = new HashMap<Character, String>();

    // Emoji string -> key character as a string
    static HashMap<String, String> msReverseEmojiMap = new HashMap<String, String>();

    /**
     * Null gives false; otherwise either substring test passing is enough, while the pattern match
     * counts only when the text has no "<http".
     */
    public static boolean isHtml(String s){
        if(s==null) return false;
        if(s.contains("")) return true;
        if(s.contains("")) return true;
        if(s.matches("")) return !s.contains("<http");
        return false;
    }

    public static CharSequence formatCS(String s){
        if(s==null) s="";
        // This repeats the test in isHtml, with null already turned into an empty string.
        if(s.contains("") || s.contains("") || s.matches("") && !s.contains("<http")) {
            // Newlines are removed before parsing only when neither substring test matched.
            if(!s.contains("") && !s.contains("")) return android.text.Html.fromHtml(s.replace("\n",""));
            return android.text.Html.fromHtml(s);
        }
        return s;
    }

    /**
     * Only the first character is looked up, so null, empty or unmapped input gives an empty
     * string.
     */
    public static String emojiToString(String ttlCode){
        if(android.text.TextUtils.isEmpty(ttlCode))return "";
        String s = msEmojiMap.get(ttlCode.charAt(0));
        if(s!=null) return s;
        return "";
    }
    public static String stringToEmoji(String string){
        if(msReverseEmojiMap.containsKey(string)) return msReverseEmojiMap.get(string);
        // Unknown strings give null here, unlike the empty string returned by emojiToString.
        return null;
    }
    static{
        // SS and ST are parallel by index, and SYS and SYST are a second parallel pair holding
        // code point sequences.
        char[] MapToDecodeEmojiSS = {};
        int[] MapToDecodeEmojiST = {};
        char[] MapToDecodeEmojiSYS = {};
        int[][] MapToDecodeEmojiSYST = {};
        for(int i=0;i<MapToDecodeEmojiSS.length;i+=1){
            // A code point of 0 means the emoji is a sequence looked up in the special table
            if(MapToDecodeEmojiST[i]==0){
                for(int j=0;j<MapToDecodeEmojiSYS.length;j+=1){
                    if(MapToDecodeEmojiSYS[j]==MapToDecodeEmojiSS[i]){
                        String stobj = "";
                        // Character.toChars turns supplementary code points into surrogate pairs,
                        // so each emoji string is valid UTF-16.
                        for(int sti:MapToDecodeEmojiSYST[j]) {stobj += new String(Character.toChars(sti));}
                        msEmojiMap.put(MapToDecodeEmojiSS[i], stobj);
                        // The first matching row wins, and a character with no matching row gets
                        // no entry.
                        break;
                    }
                }
            }else{
                msEmojiMap.put(MapToDecodeEmojiSS[i], new String(Character.toChars(MapToDecodeEmojiST[i])));
            }
        }
        // If two characters share an emoji string, whichever HashMap iteration reaches last
        // overwrites the reverse entry.
        for(Character chTag: msEmojiMap.keySet()){
            char[] chars = {chTag.charValue()};
            msReverseEmojiMap.put(msEmojiMap.get(chTag), new String(chars));
        }
    }
}
