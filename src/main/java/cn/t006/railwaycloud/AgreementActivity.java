package cn.t006.railwaycloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 协议/隐私政策展示页面
 */
public class AgreementActivity extends Activity {

    private WebView webView;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);

        // Without file_name nothing is loaded and the page stays blank; without title the layout's
        // default text remains.
        String fileName = getIntent().getStringExtra("file_name");
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            tvTitle.setText(title);
        }

        if (fileName != null) {
            loadHtmlFromAssets(fileName);
        }
    }

    private void loadHtmlFromAssets(String fileName) {
        StringBuilder html = new StringBuilder();
        try {
            InputStream inputStream = getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line endings, so a newline is appended to give each line its break
            // back.
            while ((line = reader.readLine()) != null) {
                html.append(line).append("\n");
            }
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            html.append("<h3>无法加载内容</h3><p>").append(e.getMessage()).append("</p>");
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android) AppleWebKit/537.36");
        webView.setWebViewClient(new InternalWebViewClient());

        // 使用 file:///android_asset/ 作为 baseUrl，确保相对路径和资源加载正常
        webView.loadDataWithBaseURL("file:///android_asset/", html.toString(),
                "text/html", "utf-8", null);
    }

    private class InternalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) return false;

            // mailto: 调起邮件客户端
            if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // 无邮件客户端，忽略
                }
                // Returning true keeps the WebView from navigating to the link, even when no app
                // could take it and the exception was swallowed.
                return true;
            }

            // 电话
            if (url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // 忽略
                }
                return true;
            }

            // 内部 html 之间跳转（相对路径或 file:///android_asset/xxx.html）
            if (url.startsWith("file:///android_asset/") || url.endsWith(".html")) {
                String fileName = extractFileNameFromUrl(url);
                if (fileName != null) {
                    openAgreement(fileName);
                    return true;
                }
            }

            // 其他外部链接交给系统浏览器
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK starts the external app in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                // 忽略
            }
            return true;
        }
    }

    private String extractFileNameFromUrl(String url) {
        if (url.contains("privacy.html")) return "privacy.html";
        if (url.contains("terms.html")) return "terms.html";
        if (url.contains("contact.html")) return "contact.html";
        return null;
    }

    /**
     * Each internal link stacks a new activity instance instead of navigating inside this WebView,
     * so Back returns to the previous document through the activity stack. Any file name outside
     * the three known ones gets the generic title "详情".
     */
    private void openAgreement(String fileName) {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("file_name", fileName);
        if (fileName.equals("privacy.html")) {
            intent.putExtra("title", "隐私政策");
        } else if (fileName.equals("terms.html")) {
            intent.putExtra("title", "用户协议");
        } else if (fileName.equals("contact.html")) {
            intent.putExtra("title", "联系我们");
        } else {
            intent.putExtra("title", "详情");
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
