/*
 * Adds nothing, so every behavior comes from AppBaseActivity.
 */
package com.taldetor.linkfitlife.common;

public class YktBaseActivity extends AppBaseActivity {
}
