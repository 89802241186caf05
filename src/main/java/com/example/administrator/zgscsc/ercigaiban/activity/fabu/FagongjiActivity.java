package com.example.administrator.zgscsc.ercigaiban.activity.fabu;

/**
 * 发供应: the purchase form, posted as a supply post (type 1).
 */
public class FagongjiActivity extends FacaigouActivity {
    public FagongjiActivity() {
        sType = "1";
    }
}
