/*
 * Shows a ranking list inside CustomerListActivity. When its view is created, it reads the
 * activity's type and requests user_friend/red_ranking for type 1 or user_friend/shop_ranking
 * otherwise, always sending type=2. A reply with success true and code 1 is turned into RankModel
 * rows and shown through the inner adapter. The adapter numbers the rows from 1 and puts that rank
 * into one of two counters, depending on the type.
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

public class MouthFragment extends Fragment {

    private View view;
    private ListView listView;
    private List<RankModel> lists;
    /**
     * Assigned by a cast in initData, so this fragment must be attached to CustomerListActivity,
     * otherwise the cast throws ClassCastException.
     */
    private CustomerListActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_week, null);
        // initView must run before initData, because the response handler sets the adapter on
        // listView.
        initView();
        initData();
        return view;
    }

    private void initData() {
        // A fresh list is made each time the view is created, so rows from an earlier creation are
        // not appended to.
        lists = new ArrayList<>();
        activity = (CustomerListActivity) getActivity();
        int type = activity.getType();
        if(type==1) {
            parseData("user_friend/red_ranking",type);
        }else {
            parseData("user_friend/shop_ranking",type);
        }
    }

    private void parseData(final String url, final int type) {
        Map<String,String> map = new HashMap<>();
        // Sent as a string parameter to both endpoints.
        map.put("type","2");
        NetUtils.RequestNetWorking(url, map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                // optBoolean and optInt return false and 0 for missing keys, so a reply without
                // them shows nothing instead of throwing.
                boolean success = jsonObject.optBoolean("success");
                int code = jsonObject.optInt("code");
                if(success&&code==1){

                    JSONArray array = jsonObject.optJSONArray("data");
                    for (int i=0;i<array.length();i++) {
                        RankModel rankModel = new RankModel();
                        JSONObject jsonObject1 = array.optJSONObject(i);
                        // optString turns a missing field into an empty string.
                        rankModel.setAvatar(jsonObject1.optString("avatar"));
                        rankModel.setMoney(jsonObject1.optString("money"));
                        rankModel.setNickname(jsonObject1.optString("nickname"));
                        lists.add(rankModel);
                    }
                    // The adapter is built only after every row is added, and a new one replaces
                    // any previous adapter on the list.
                    CommonAdapter adapter  =new CommonAdapter(lists,type);
                    listView.setAdapter(adapter);
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });
    }

    /**
     * 获取id
     */
    private void initView() {
        listView= (ListView) view.findViewById(R.id.list_view);
    }
    /**
     * Rows are numbered by position+1, so the order sent by the server is the ranking order.
     */
    class CommonAdapter  extends BaseAdapter{

        private List<RankModel>datas;
        private  int type;
        public CommonAdapter(List<RankModel>datas,int type){
            this.datas=datas;
            this.type = type;
        }
        @Override
        public int getCount() {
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
            ViewHodler viewHodler=null;
            if(null==viewHodler){
                viewHodler=new ViewHodler();
                convertView= LayoutInflater.from(getContext()).inflate(R.layout.list_rank_item,null);
                viewHodler.tv_customer_count= (TextView) convertView.findViewById(R.id.tv_customer_count);
                viewHodler.tv_income_count= (TextView) convertView.findViewById(R.id.tv_income_count);
                viewHodler.iv_img= (CircleImageView) convertView.findViewById(R.id.iv_img);
                viewHodler.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
                viewHodler.tv_money= (TextView) convertView.findViewById(R.id.tv_money);
                // The holder is stored as the row's tag.
                convertView.setTag(viewHodler);
            }else{
                viewHodler = (ViewHodler) convertView.getTag();
            }
            RankModel rankModel = lists.get(position);
            // For type 1 the rank goes into tv_customer_count and tv_income_count is hidden; for
            // other types it is the reverse. For example, position 0 shows "1".
            if(type==1){
                viewHodler.tv_income_count.setVisibility(View.GONE);
                viewHodler.tv_customer_count.setText(""+(position+1));
            }else{
                viewHodler.tv_customer_count.setVisibility(View.GONE);
                viewHodler.tv_income_count.setText(""+(position+1));
            }

            viewHodler.tv_name.setText(rankModel.getNickname());
            // Money is shown as ￥<money>元; for example, money "12.5" gives ￥12.5元.
            viewHodler.tv_money.setText("￥"+rankModel.getMoney()+"元");
            // The avatar value is placed between a fixed host prefix and a fixed suffix before
            // being loaded into the circular image view.
            LoadingImage.LoadSingleImage("http://images.example/"+rankModel.getAvatar()+"@1e_1c_0o_0l_200h_200w_90q.src",viewHodler.iv_img);
            return convertView;
        }
    }
    /**
     * Caches the five views of one row.
     */
    private class ViewHodler{
        private  TextView tv_customer_count;
        private  TextView tv_income_count;
        private CircleImageView iv_img;
        private TextView tv_name;
        private TextView tv_money;
    }

}
