/*
 * Picks the ad-block rule text to use. A downloaded rules file is used only when its MD5 digest
 * matches the hash embedded in the stored download URL's file name. Otherwise the copy bundled in
 * assets under the same name is used.
 */
package com.syrenor.spn.adblock;

import android.text.TextUtils;

import com.common.unit.FileUtil;

import java.io.File;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.FileUtils;
import us.zaltemex.common.utils.MD5Utils;
import us.zaltemex.common.utils.MMKVUtils;

public class AdBlockRulesUtils {

    public static String getAdBlockRules() {
        String filePath = AdBlockConstant.AD_BLOCK_NAME_DIR;
        File file = new File(filePath, "safe_mobile_rule.dat");
        if (file.exists()) {
            // The expected hash comes from the stored URL, not from the file; when no URL is
            // stored the expected value is empty.
            String adblockLocalRulesMd5 = getAdBlockRuleServerMd5();
            if (adblockLocalRulesMd5.equalsIgnoreCase(MD5Utils.digest(file))) {
                String rules = FileUtil.readSDFile(file);
                // A matching but empty file is not returned; control falls through to the bundled
                // asset.
                if (!TextUtils.isEmpty(rules)) {
                    return rules;
                }
            } else {
                // On a hash mismatch the file is deleted, and the stored URL is cleared only if
                // deletion succeeded, so both are reset together.
                if (FileUtil.delete(file.getAbsolutePath())) {
                    MMKVUtils.putString("key_local_ad_block_rules_url", "");
                }
            }
        }
        // Reached when there is no downloaded file, its hash did not match, or its content was
        // empty.
        return FileUtils.getConfigFromAssetsWithNewLine(BaseApp.getContext(), "safe_mobile_rule.dat");
    }

    private static String getAdBlockRuleServerMd5() {
        String adBlockRulesUrl = MMKVUtils.getString("key_local_ad_block_rules_url", "");
        if (TextUtils.isEmpty(adBlockRulesUrl)) {
            return "";
        }
        // Takes the text between the last "/" and the last "."; for example ".../rules/abc123.dat"
        // yields "abc123".
        return adBlockRulesUrl.substring(adBlockRulesUrl.lastIndexOf("/") + 1, adBlockRulesUrl.lastIndexOf("."));
    }
}
