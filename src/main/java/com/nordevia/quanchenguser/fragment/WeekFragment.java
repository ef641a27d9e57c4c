/*
 * Shows the week ranking list inside CustomerListActivity. When the view is built, initData reads
 * the activity's type and requests the matching ranking endpoint. A successful reply is turned
 * into one RankModel per data entry, and the list is bound to CommonAdapter. Type 1 uses the red
 * ranking endpoint and puts rank numbers in the customer column; any other type uses the shop
 * ranking endpoint and the income column. A network error only shows a toast.
 */
package com.nordevia.quanchenguser.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.activity.CustomerListActivity;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.RankModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeekFragment extends Fragment {

    private View view;
    private ListView listView;
    /**
     * Cast from getActivity(), so initData throws ClassCastException under any other host
     * activity.
     */
    private CustomerListActivity activity;
    /**
     * Filled by the response handler and shared with the adapter, which reads it for both the row
     * count and the row contents.
     */
    private List<RankModel> lists;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_week, null);

        // Must run before initData, because the response handler sets the adapter on listView.
        initView();

        initData();

        return view;
    }

    private void initData() {
        // A fresh list on each view creation, so a rebuilt view starts empty instead of appending
        // to old rows.
        lists = new ArrayList<>();
        activity = (CustomerListActivity) getActivity();
        int type = activity.getType();
        if (type == 1) {
            parseData("user_friend/red_ranking", type);

        } else {
            parseData("user_friend/shop_ranking", type);

        }

    }

    private void parseData(String url, final int type) {

        Map<String, String> map = new HashMap<>();

        // "1" asks for the week ranking (MouthFragment sends "2"), whatever type the activity gives.
        map.put("type", "1");

        NetUtils.RequestNetWorking(url, map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                boolean success = jsonObject.optBoolean("success");
                // Rows are added only when success is true and code equals 1; any other reply
                // leaves the list unbound and shows no message.
                if (success && jsonObject.optInt("code") == 1) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        RankModel rankModel = new RankModel();
                        JSONObject object = data.optJSONObject(i);
                        rankModel.setAvatar(object.optString("avatar"));
                        rankModel.setMoney(object.optString("money"));
                        rankModel.setNickname(object.optString("nickname"));
                        lists.add(rankModel);
                    }

                    // The adapter gets type so that rank numbers land in the column initData's
                    // type selects.
                    CommonAdapter adapter = new CommonAdapter(lists, type);
                    listView.setAdapter(adapter);

                }

            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.list_view);
    }

    private class ViewHodler {
        private TextView tv_customer_count;
        private TextView tv_income_count;
        private CircleImageView iv_img;
        private TextView tv_name;
        private TextView tv_money;
    }

    class CommonAdapter extends BaseAdapter {

        private List<RankModel> datas;
        private int type;

        public CommonAdapter(List<RankModel> datas, int type) {
            this.datas = datas;
            this.type = type;
        }

        @Override
        public int getCount() {
            // Reads the fragment's lists, which is the same list passed in as datas.
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler = null;
            if (viewHodler == null) {
                viewHodler = new ViewHodler();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_rank_item, null);
                viewHodler.tv_customer_count = (TextView) convertView.findViewById(R.id.tv_customer_count);
                viewHodler.tv_income_count = (TextView) convertView.findViewById(R.id.tv_income_count);
                viewHodler.iv_img = (CircleImageView) convertView.findViewById(R.id.iv_img);
                viewHodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHodler.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }

            RankModel rankModel = lists.get(position);
            // Type 1 hides the income column and writes the 1-based rank into the customer column;
            // other types do the reverse. For example, position 0 shows "1" and position 4 shows
            // "5".
            if (type == 1) {
                viewHodler.tv_income_count.setVisibility(View.GONE);
                viewHodler.tv_customer_count.setText((position + 1) + "");
            } else {
                viewHodler.tv_customer_count.setVisibility(View.GONE);
                viewHodler.tv_income_count.setText((position + 1) + "");
            }
            viewHodler.tv_name.setText(rankModel.getNickname());
            // The money string is shown as the server sent it, between a currency sign and a unit
            // character, with no number formatting.
            viewHodler.tv_money.setText("￥" + rankModel.getMoney() + "元");
            // The avatar key is wrapped in the same fixed prefix and suffix that MyselfFragment
            // uses.
            LoadingImage.LoadSingleImage("http://img.example/" + rankModel.getAvatar() + "@1e_1c_0o_0l_200h_200w_90q.src", viewHodler.iv_img);
            return convertView;
        }
    }
}
