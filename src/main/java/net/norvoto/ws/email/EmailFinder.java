/*
 * Extracts e-mail addresses from free text. Spaces are removed, the text is split on commas, and
 * each piece contributes the first substring that matches EmailValidator.EMAIL_PATTERN, if there
 * is one.
 */
package net.norvoto.ws.email;

import java.util.regex.Matcher;

import net.norvoto.commons.EmailValidator;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.system.Log;

public class EmailFinder
{
    private EmailFinder()
    {
    }

    public static EmailAddressSet findAddresses(String addresses)
    {
        EmailAddressSet emailAddressSet = new EmailAddressSet();
        addresses = StringUtils.removeSpaces(addresses);
        // Null input returns an empty set.
        if (addresses != null)
        {
            String[] addressArray = addresses.split(",");
            for (String address : addressArray)
            {
                Matcher matcher = EmailValidator.EMAIL_PATTERN.matcher(address);
                // find, unlike matches, ignores text around an address within a piece. Pieces with
                // no match are skipped, and an address that EmailAddress rejects is logged and
                // left out.
                if (matcher.find())
                {
                    try
                    {
                        emailAddressSet.add(new EmailAddress(matcher.group()));
                    }
                    catch (Exception e)
                    {
                        Log.error("Find e-mail adderess.", e);
                    }
                }
            }
        }
        return emailAddressSet;
    }
}
