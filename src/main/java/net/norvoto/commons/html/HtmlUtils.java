package net.norvoto.commons.html;

import java.awt.Color;

public class HtmlUtils
{
    public static String convertColor(Color c)
    {
        // This is CSS rgb() notation, and the alpha channel is dropped.
        return "rgb("+c.getRed()+", "+c.getGreen()+", "+c.getBlue()+")";
    }
    
    /**
     * Joins space-separated words, inserting "<br>" before a word when the line plus that word
     * would reach the longest word + 4. A null input returns null, and a single word returns
     * trimmed. Example: "ab cdef gh" has limit 8 and gives "ab cdef<br>gh".
     */
    public static String autoWrap(String s)
    {
        if (s == null)
            return null;
        
        // Obsluzit prazdne znaky okolo nazvu.
        s = s.trim();
        
        // Rozdelime text na slova podle mezery.
        String[] parts = s.split(" ");
        
        // Nepotrebujeme solvy wordwrapovat v pripade, ze neobsahuje vice nez 1 slovo.
        if (parts.length <= 1)
            return s;
        
        // Delsi slovo v majitelove nazvu + 4 znaky. Toto cislo nam rika, kdy zacneme psat novy radek.
        int maxLength = 0;
        for (int i = 0; i < parts.length; i++)
            if (parts[i].length() > maxLength)
                maxLength = parts[i].length();
        
        maxLength += 4;
        
        // Skutecne provedeme wordwrap.
        int length = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++)
        {
            if (length + parts[i].length() >= maxLength)
            {
                length = 0;
                sb.append("<br>");
                sb.append(parts[i]);
                length = parts[i].length();
            }
            else
            {
                if (sb.length() > 0)
                {
                    sb.append(" ");
                    length++;
                }
                sb.append(parts[i]);
                length += parts[i].length();
            }
        }
        
        return sb.toString();
    }
}
