/*
 * Checks an account string against a regex. It uses the first configured contact filter pattern
 * from DeviceSettingsDao when there is one, otherwise the built-in three-way alternative.
 */
package app.json;

import com.torleto.client.storage.DeviceSettingsDao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountValidator {

    public static boolean isValidAccount(String account) {
        String regex = "[a-zA-Z][-_a-zA-Z0-9]{5,19}|[1-9][0-9]{4,10}|[^\\u4e00-\\u9fa5\\[\\]]{9,30}";
        String[] array = DeviceSettingsDao.getContactFilterPatterns();
        if (array != null) {
            if (array.length > 0) {
                regex = array[0];
            }
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(account);
        // find() accepts any matching substring: "ab12345!" passes the built-in pattern because
        // "ab12345" matches its first alternative.
        return matcher.find();
    }
}
