package cn.galrevel.next3.ui.activity;

/**
 * The former upload screen's name: the same upload screen, which uploads over HTTP when no "ak"
 * is stored.
 */
public class UploadActivity extends NewUploadActivity {
}
