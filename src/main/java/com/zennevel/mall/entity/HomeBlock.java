package com.zennevel.mall.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeBlock implements Serializable {

    private String zoneName;
    public int sort;
    public int brandId;
    public int productTypeId;
    private String productIds;
    private String subTitle;
    public String icon;

    /**
     * A null json gives an empty list. After parsing, the first block whose zone name contains
     * "喜欢" is moved to index 4, or to the end when fewer blocks are left.
     */
    public static List<HomeBlock> init(JSONObject json) {
        List<HomeBlock> blocks = new ArrayList<>();
        if (json != null) {
            JSONArray data = json.getJSONArray("blocks");
            for (int a = 0, total = data.size(); a < total; a++) {
                JSONObject item = data.getJSONObject(a);
                HomeBlock block = new HomeBlock();
                block.zoneName = item.getString("zoneName");
                block.sort = item.getInt("sort");
                block.brandId = item.getInt("brandId");
                block.productTypeId = item.getInt("productTypeId");
                block.productIds = item.getString("productIds");
                block.subTitle = item.getString("subTitle");
                block.icon = item.getString("icon");
                blocks.add(block);
            }
        }
        // With six blocks and the match at index 1, it ends up fifth; with three, it ends up last.
        int total = blocks.size();
        HomeBlock block = null;
        for (int a = 0; a < total; a++) {
            HomeBlock item = blocks.get(a);
            // zoneName is never null here, because getString returns "" for missing keys.
            if (item.zoneName.contains("喜欢")) {
                block = item;
                blocks.remove(a);
                break;
            }
        }
        if (block != null) {
            blocks.add(Math.min(4, blocks.size()), block);
        }
        return blocks;
    }

    /**
     * These getters turn null into "" for instances not built by init.
     */
    public String getProductIds() {
        return productIds != null ? productIds : "";
    }

    public String getSubTitle() {
        return subTitle != null ? subTitle : "";
    }

    public String getZoneName() {
        return zoneName != null ? zoneName : "";
    }
}
