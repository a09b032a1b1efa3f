/*
 * Renders each post as a list row and turns taps inside the row into Handler messages for the
 * hosting screen. The screen supplies data through the constructor or setDataList, and sets delete
 * mode and button visibility with setDelete and setShow before the list redraws. getView fills a
 * fresh row from one SupplicationWallInfo: avatar and name, time and place, a text-and-pictures
 * body or a lantern body, the blessing button and the avatars of people who blessed the post.
 * Delete, down and blessing taps post messages whose what is 101, 100 or 102 and whose arg1 is the
 * row position, and avatar taps open a profile screen.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.activity.BaseApplication;
import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.entity.SupplicationWallInfo;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.util.ArrayList;
import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class SupplicationWallAdapter extends MyBaseAdapter {

    /**
     * Caption colour used when a post has blessings; color_danfen is used for the caption when it
     * has none.
     */
    int color_black;
    int color_danfen;
    /**
     * One builder shared by all rows, with memory cache on, disk cache off and RGB_565 bitmaps;
     * getView resets its fail and empty-URI placeholders before each build, so each built option
     * carries the placeholder that matches that row's sex.
     */
    private DisplayImageOptions.Builder optionsBuilder;
    private ImageLoader imageLoader;

    private BaseApplication app;
    /**
     * Current user's id, read once at construction from the "userId" shared setting; rows written
     * by this id show the locally stored avatar instead of a downloaded one.
     */
    private String user_id;
    /**
     * Read by getView to decide whether iv_top shows the delete icon.
     */
    private boolean isDelete = false;

    private Handler handler;
    /**
     * Read by getView to show or hide the blessing button on every row.
     */
    private boolean isShow = true;

    /**
     * The handler receives every row tap message, so it must be non-null before any row button is
     * tapped.
     */
    public SupplicationWallAdapter(Activity context, List<?> list,Handler handler) {
        super(context, list);
        this.handler = handler;
        Resources resources = context.getResources();
        color_black = resources.getColor(R.color.text1);
        color_danfen = resources.getColor(R.color.danfen);

        app = (BaseApplication) context.getApplication();
        imageLoader = ImageLoader.getInstance();
        optionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565);

        user_id = SharedHelper.getInstance(context).getString("userId");
    }

    /**
     * A null list is ignored and the current rows stay; any other list replaces dataList and the
     * view redraws.
     */
    public void setDataList(List<SupplicationWallInfo> list){
        if (list != null){
            this.dataList = list;
            notifyDataSetChanged();
        }
    }

    // 是否开启删除模式
    public void setDelete(boolean value) {
        isDelete = value;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Views of one row; imgs holds the five avatar slots for people who blessed the post.
     */
    class ViewHolder {
        ImageView iv_header;

        TextView tv_name;
        TextView tv_time;
        TextView tv_address;
        TextView tv_content1; //文字内容
        TextView tv_content2; //灯笼内容
        TextView tv_luckyText;

        ImageView iv_light1;
        ImageView iv_light2;

        ImageView iv_top;   //删除图标
        ImageView iv_down;
        GridView gv;

        ViewGroup layout1; //文字布局
        ViewGroup layout2; //灯笼布局

        Button btn_lucky;

        ViewGroup layout_zhufu; //送祝福标识背景
        ImageView[] imgs; //头像
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and looks up all its views; the holder is attached as a
        // tag, but convertView is not read here.
        View inflate = mInflater.inflate(R.layout.item_supplication_wall, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.iv_header = (ImageView) inflate.findViewById(R.id.item_supplicationWall_header);
        holder.tv_name = (TextView) inflate.findViewById(R.id.item_supplicationWall_name);
        holder.tv_time = (TextView) inflate.findViewById(R.id.item_supplicationWall_time);
        holder.tv_address = (TextView) inflate.findViewById(R.id.item_supplicationWall_address);
        holder.tv_content1 = (TextView) inflate.findViewById(R.id.item_supplicationWall_content1);
        holder.tv_content2 = (TextView) inflate.findViewById(R.id.item_supplicationWall_content2);
        holder.tv_luckyText = (TextView) inflate.findViewById(R.id.item_supplicationWall_luckyText);
        holder.iv_light1 = (ImageView) inflate.findViewById(R.id.item_supplicationWall_light);
        holder.iv_light2 = (ImageView) inflate.findViewById(R.id.item_supplicationWall_light2);
        holder.iv_top = (ImageView) inflate.findViewById(R.id.item_supplicationWall_top);
        holder.iv_down = (ImageView) inflate.findViewById(R.id.item_supplicationWall_down);
        holder.gv = (GridView) inflate.findViewById(R.id.item_supplicationWall_gv);
        holder.layout1 = (ViewGroup) inflate.findViewById(R.id.item_supplicationWall_layout1);
        holder.layout2 = (ViewGroup) inflate.findViewById(R.id.item_supplicationWall_layout2);
        holder.btn_lucky = (Button) inflate.findViewById(R.id.item_supplicationWall_lucky);
        holder.layout_zhufu = (ViewGroup) inflate.findViewById(R.id.item_supplicationWall_zhufu);
        holder.imgs = new ImageView[5];
        holder.imgs[0] = (ImageView) inflate.findViewById(R.id.item_supplicationWall_iv1);
        holder.imgs[1] = (ImageView) inflate.findViewById(R.id.item_supplicationWall_iv2);
        holder.imgs[2] = (ImageView) inflate.findViewById(R.id.item_supplicationWall_iv3);
        holder.imgs[3] = (ImageView) inflate.findViewById(R.id.item_supplicationWall_iv4);
        holder.imgs[4] = (ImageView) inflate.findViewById(R.id.item_supplicationWall_iv5);
        inflate.setTag(holder);

        // 设置文本
        SupplicationWallInfo info = (SupplicationWallInfo) getItem(position);
        DisplayImageOptions option ;
        // 设置头像
        if ("1".equals(info.getSex())){ //男
            holder.iv_header.setImageResource(R.drawable.ic_header_man);
            option = optionsBuilder.showImageOnFail(R.drawable.ic_header_man)
                    .showImageForEmptyUri(R.drawable.ic_header_man).build();
        }else {
            holder.iv_header.setImageResource(R.drawable.ic_header_women);
            option = optionsBuilder.showImageOnFail(R.drawable.ic_header_women)
                    .showImageForEmptyUri(R.drawable.ic_header_women).build();
        }

        String name;
        String is_anonymity = info.getIs_anonymity();
        // An anonymous post shows a fixed label and keeps the default avatar, so nothing is
        // downloaded and the avatar tap opens nothing.
        if ("1".equals(is_anonymity)){
            name = "匿名用户";
        }else {
            name = info.getNick_name();
            // A blank nickname is replaced by a fixed default name.
            if (Utility.isBlank(name)){
                name = "占星坊星友";
            }

            // The current user's own post uses the bitmap from Utility.getUserBitmap; anyone
            // else's avatar is loaded from a URL built from the author id.
            if (user_id.equals(info.getAuthorid())){
                Bitmap bitmap = Utility.getUserBitmap(context, 0, user_id);
                holder.iv_header.setImageBitmap(bitmap);
            }else {
                String url = "http://images.example/upload/avatar/avatar_" + info.getAuthorid() + ".jpg";
                imageLoader.displayImage(url,holder.iv_header,option);
            }
        }
        holder.tv_name.setText(name);

        // The tag lets the shared listener find this row's post when the avatar is tapped.
        holder.iv_header.setTag(info);
        holder.iv_header.setOnClickListener(listener);

        // Appending three zeros turns the seconds value into milliseconds before formatting; for
        // example "1" becomes "1000".
        String dateline = info.getDateline() + "000";
        String stringTypeDate = Utility.getStringTypeDate(dateline, "yyyy年MM月dd日 HH:mm:ss");
        holder.tv_time.setText(stringTypeDate);

        String address = info.getAddress();
        // A non-blank address is wrapped in a fixed phrase; a blank or null one is shown as it is.
        if (!Utility.isBlank(address)) {
            address = "在" + address + "祈愿";
        }
        holder.tv_address.setText(address);

        // 类型设置
        String type = info.getType();
        // Type "1" shows the text layout; any other value, including null, shows the lantern
        // layout.
        if ("1".equals(type)) {      //说说类型
            // 设置布局
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);

            holder.tv_content1.setText(info.getContext());
            final ArrayList<String> urls = info.getUrls();
            // The picture grid shows only when the post has at least one URL; a tap opens the
            // picture viewer at the tapped index over the whole URL list.
            if (urls != null && urls.size() != 0) {
                holder.gv.setVisibility(View.VISIBLE);
                UrlGridViewAdapter urlGridViewAdapter = new UrlGridViewAdapter(context, urls);
                holder.gv.setAdapter(urlGridViewAdapter);
                holder.gv.setVisibility(View.VISIBLE);

                // 设置点击图片
                holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //浏览图片
                        Utility.imageBrower(context,position,urls);
                    }
                });
            }else {
                holder.gv.setVisibility(View.GONE);
            }
        } else { //灯类型
            // 设置布局
            holder.layout2.setVisibility(View.VISIBLE);
            holder.layout1.setVisibility(View.GONE);

            holder.tv_content2.setText(info.getContext());
            //设置灯
            String lightID = info.getLight_id();
            // The returned pair fills the two lantern images, the first entry in iv_light1 and the
            // second in iv_light2.
            int[] resId = Utility.getLightResourceId(context, lightID);
            holder.iv_light1.setImageResource(resId[0]);
            holder.iv_light2.setImageResource(resId[1]);
        }
        // 设置按钮
        if (isShow){
            holder.btn_lucky.setVisibility(View.VISIBLE);
        }else {
            holder.btn_lucky.setVisibility(View.GONE);
        }

        String is_lucky = info.getIs_benediction();
        // Is_benediction "1" means the post is already blessed, so the button is disabled and gets
        // no listener; otherwise a tap sends message 102 with the row position and leaves the
        // blessing itself to the handler.
        if ("1".equals(is_lucky)) {
            holder.btn_lucky.setBackgroundResource(R.drawable.shape_red);
            holder.btn_lucky.setText("已祝福");

            holder.btn_lucky.setEnabled(false);
        } else {
            holder.btn_lucky.setText("送祝福");
            holder.btn_lucky.setEnabled(true);
            holder.btn_lucky.setBackgroundResource(R.drawable.shape_danfen);

            holder.btn_lucky.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 102;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });
        }

        String benediction_count = info.getBenediction_count();
        int i = 0;
        // A blank or non-numeric count leaves i at 0, which leads to the empty caption below.
        try {
            if (!Utility.isBlank(benediction_count)) {
                i = Integer.parseInt(benediction_count);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (i != 0) {
            // 设置文本
            if (i > 5) {
                // At most five avatars are shown, so a count above five gets the longer "and
                // others" wording; 8 gives that label and 3 gives the plain count.
                holder.tv_luckyText.setText("等" + i + "人祝福");
            } else {
                holder.tv_luckyText.setText(i + "人祝福");
            }

            holder.tv_luckyText.setTextColor(color_black);
            holder.layout_zhufu.setVisibility(View.VISIBLE);
            ArrayList<String> benediction = info.getBenediction();
            int count = 0;
            // Walks the blessing list from its last entry backwards and fills at most five slots;
            // with seven entries, entries 6 down to 2 land in imgs[0] to imgs[4]. The loop is
            // bounded by the list size, not by i, and slots it does not reach keep their layout
            // visibility.
            for (int in = benediction.size() - 1; in > -1; in--) {
                String uri = benediction.get(in);
                app.loadImage(uri, holder.imgs[count], R.drawable.ic_launcher);
                holder.imgs[count].setVisibility(View.VISIBLE);
                count++;
                if (count == 5) {
                    break;
                }
            }
        } else {
            holder.layout_zhufu.setVisibility(View.GONE);
            holder.tv_luckyText.setText("祝福TA人，美好自己");
            holder.tv_luckyText.setTextColor(color_danfen);
        }

        // Delete mode only changes whether iv_top is visible; its tap listener is attached in both
        // modes and sends 101.
        if (isDelete) {
            holder.iv_top.setImageResource(R.drawable.icon_delete);
            holder.iv_top.setVisibility(View.VISIBLE);
        } else {
            holder.iv_top.setVisibility(View.GONE);
        }

        holder.iv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 101;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });
        // Sends 100 with the row position whenever the down icon is tapped.
        holder.iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 100;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });

        return inflate;
    }

    /**
     * Shared by every row: reads the post from the avatar's tag and opens PersonInfoActivity with
     * the author id as "user_id", skipping anonymous posts.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SupplicationWallInfo info = (SupplicationWallInfo) v.getTag();
            String is_anonymity = info.getIs_anonymity();
            if (!"1".equals(is_anonymity)){
                Intent intent = new Intent(context, PersonInfoActivity.class);
                intent.putExtra("user_id",info.getAuthorid());
                context.startActivity(intent);
            }
        }
    };
}
