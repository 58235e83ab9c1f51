/*
 * Turns a JSON array of category objects into one fragment page per category. getItem serializes
 * one category into a new TypePage's arguments, and the page parses it back in onViewCreated and
 * passes it to its brand layout. Nothing in this file assigns brandLayout, so it depends on
 * @ViewId injection having run before onViewCreated uses it.
 */
package app.mall.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.inject.view.ViewId;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.mall.widget.HomeThemeBrandLayout;

/**
 * 商城右侧：每个商品类目一页
 */
public class ProductPagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    public JSONArray types = new JSONArray();

    public ProductPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setData(JSONArray types) {
        // Only swaps the reference, so callers must still call notifyDataSetChanged.
        // FragmentPagerAdapter also reuses fragments it already created, keyed by position, so
        // existing pages keep their old category.
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Fragment getItem(int position) {
        return TypePage.create(types.getJSONObject(position));
    }

    /**
     * 一个类目的品牌
     */
    @SuppressLint("NonConstantResourceId")
    public static class TypePage extends BaseFragment {

        @ViewId(R.id.product_type_brands)
        public HomeThemeBrandLayout brandLayout;

        /**
         * The empty public constructor lets the fragment manager re-create the page after process
         * death. For that reason state must come from the arguments, not from constructor
         * parameters.
         */
        public TypePage() {
        }

        public static TypePage create(JSONObject type) {
            TypePage page = new TypePage();
            Bundle args = new Bundle();
            // Stored as text so the category, including its brands, survives in the Bundle.
            args.putString("type", type.toString());
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
            return inflater.inflate(R.layout.page_product_type, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle saved) {
            super.onViewCreated(view, saved);
            // requireArguments throws if the page was created without create.
            JSONObject type = JSONObject.parse(requireArguments().getString("type"));
            // Expects the category object to have the keys brands, name and id.
            brandLayout.setData(type.getJSONArray("brands"), type.getString("name"), type.getInt("id"));
        }
    }
}
