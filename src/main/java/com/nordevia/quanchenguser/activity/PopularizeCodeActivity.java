/*
 * Shows the user's promotion code page: the invite code, its QR image, an avatar and a nickname
 * all come from intent extras, and the share button opens the Umeng share panel. onCreate binds
 * the views, fills them and then attaches listeners, in that order, since the later steps use the
 * bound fields. The share link is built from the invite code, and onActivityResult hands results
 * back to the share SDK so the share flow can report its outcome.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.popupwindow.PopMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的推广码
 **/
public class PopularizeCodeActivity extends BaseActivity {

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_popularizecode);

    //查找控件
    findView();
    //页面数据
    initdata();
    //添加点击监听事件
    setClickListener();
  }

  private void findView() {
    image_logo = (CircleImageView) this.findViewById(R.id.image_logo);
    image_qr = (ImageView) this.findViewById(R.id.image_qr);
    main_layout = this.findViewById(R.id.main_layout);
    titlename = (TextView) this.findViewById(R.id.titlename);
    tv_intive_code = (TextView) this.findViewById(R.id.tv_intive_code);
    tv_nickname = (TextView) this.findViewById(R.id.tv_nickname);
    goback = (ImageView) this.findViewById(R.id.goback);
    btn_share = (Button) this.findViewById(R.id.button2);
  }

  private void initdata() {
    titlename.setText("推广码");
    String qr_url = getIntent().getStringExtra("qr_url");
    intive_code = getIntent().getStringExtra("intive_code");
    String logourl = getIntent().getStringExtra("iconurl");
    String name = getIntent().getStringExtra("name");
    title = getIntent().getStringExtra("title");
    content = getIntent().getStringExtra("content");

    // The label shows the code as received, while the share link drops its first character.
    tv_intive_code.setText("推广码：" + intive_code);
    LoadingImage.LoadSingleImage(qr_url, image_qr);
    LoadingImage.LoadSingleImage(logourl, image_logo);
    tv_nickname.setText(name);
  }

  private void setClickListener() {
    goback.setOnClickListener(clickListente);
    btn_share.setOnClickListener(clickListente);
    // Returning false leaves the long press unconsumed, so the QR image has no long-press action
    // of its own.
    image_qr.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View arg0) {
        return false;
      }
    });
  }

  private View.OnClickListener clickListente = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.goback:
          finish();
          break;
        case R.id.button2:
          // A null invite code shares the link with nothing appended; otherwise the first
          // character is cut, e.g. a code of A123 adds 123 after the fixed y in the link.
          String uid = "";
          if (intive_code != null) {
            uid = intive_code.substring(1);
          }
          // Shares the bundled logo image rather than the QR or avatar shown on screen.
          UMImage image = new UMImage(PopularizeCodeActivity.this, R.mipmap.logo);
          new ShareAction(PopularizeCodeActivity.this)
                  .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                  .withTitle(title)
                  .withText(content)
                  .withTargetUrl("http://promo.example/share/user/y" + uid)
                  .withMedia(image)
                  .setCallback(umShareListener)
                  .open();
          break;
      }
    }
  };

  /**
   * All three callbacks are empty, so success, failure and cancellation of a share produce no
   * feedback on this page.
   */
  private UMShareListener umShareListener = new UMShareListener() {
    @Override
    public void onResult(SHARE_MEDIA platform) {
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
    }
  };

  private ImageView goback;
  private TextView titlename;
  private CircleImageView image_logo;
  private ImageView image_qr;
  private TextView tv_intive_code;
  private TextView tv_nickname;
  private View main_layout;
  private Button btn_share;

  /**
   * title and content are read in initdata and used only as the share title and text.
   */
  private String title;
  private String content;
  private String intive_code;//推广码

  /**
   * 在二维码下方弹出下载二维码菜单
   */
  private void showqr() {
    // Builds a single menu entry as a map with id and cate_name keys, sizes the popup to the QR
    // image's width and drops it below the image.
    ArrayList<HashMap<String, String>> arlist = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("id", "1");
    map.put("cate_name", "下载二维码");
    arlist.add(map);
    // getWidth is zero until the image has been laid out, so the popup needs the screen already
    // drawn.
    int width = image_qr.getWidth();
    final PopMenu popMenu = new PopMenu(this, arlist, width);
    popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both branches only dismiss the popup; choosing the one entry does nothing else.
        if (position == 0) {
          popMenu.dismiss();
        } else {
          popMenu.dismiss();
        }
      }
    });
    popMenu.showAsDropDown(image_qr);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes every activity result to UMShareAPI so a share started from the panel can finish and
    // reach its callbacks.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }
}
