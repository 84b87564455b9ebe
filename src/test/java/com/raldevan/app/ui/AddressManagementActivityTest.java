package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mall.SignedInServer;
import app.ui.ActionDialogClickListener;
import app.ui.ConfirmClickListener;
import app.ui.handlers.AddressItem;
import app.ui.handlers.RegionAdapter;

import com.raldevan.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddressManagementActivityTest {

    private static JSONArray addresses(SignedInServer s) {
        JSONObject reply = app.mall.MallApi.postApi("/mall/mini/address/list", s.token, new JSONObject());
        return reply.optJSONArray("data");
    }

    @Test
    public void anAddressIsPastedSavedEditedMadeDefaultAndDeleted() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000014")) {
            // Add, with the fields filled from a pasted text.
            EditAddressActivity add = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.inputDetails)).setText("收货人：张三 138 1234 5678 广东省深圳市南山区科技园路1号");
            add.findViewById(R.id.autoFillButton).performClick();
            assertEquals("张三", ((EditText) add.findViewById(R.id.inputName)).getText().toString());
            assertEquals("13812345678", ((EditText) add.findViewById(R.id.inputPhone)).getText().toString());
            assertEquals("广东省深圳市南山区", add.regionView.getText().toString());
            assertEquals("科技园路1号", ((EditText) add.findViewById(R.id.inputStreet)).getText().toString());
            add.findViewById(R.id.editAddressSave).performClick();
            await(add::isFinishing);
            s.call("/mall/mini/address/save", new JSONObject().put("contactName", "李四").put("contactPhone", "13900000000")
                    .put("region", "北京市 东城区").put("detailAddr", "东长安街1号").put("isDefault", 0));
            JSONArray list = addresses(s);
            assertEquals(2, list.length());
            JSONObject first = list.getJSONObject(0);
            assertEquals(1, first.getInt("isDefault"));

            // Edit the first one.
            Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("mode", 1)
                    .putExtra("id", first.getLong("id")).putExtra("name", "张三").putExtra("phone", "13812345678")
                    .putExtra("region", "广东省深圳市南山区").putExtra("street", "科技园路1号").putExtra("default", true);
            EditAddressActivity editor = Robolectric.buildActivity(EditAddressActivity.class, edit).setup().get();
            ((EditText) editor.findViewById(R.id.inputStreet)).setText("科技园路2号");
            editor.findViewById(R.id.editAddressSave).performClick();
            await(editor::isFinishing);
            assertEquals("科技园路2号", addresses(s).getJSONObject(0).getString("detailAddr"));

            // Make the second one the default from the list.
            AddressManagementActivity manager = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
            await(() -> ((ArrayList<?>) manager.addressAdapter.data).size() == 2);
            AddressItem second = (AddressItem) ((ArrayList<?>) manager.addressAdapter.data).get(1);
            new ConfirmClickListener(manager, 2, second).onClick(null, 0);
            await(() -> ((AddressItem) ((ArrayList<?>) manager.addressAdapter.data).get(1)).isDefault);
            assertEquals(0, addresses(s).getJSONObject(0).getInt("isDefault"));

            // Delete the first one from its form.
            EditAddressActivity deleter = Robolectric.buildActivity(EditAddressActivity.class, edit).setup().get();
            new ActionDialogClickListener(3, deleter).onClick(null, 0);
            await(deleter::isFinishing);
            assertEquals(1, addresses(s).length());
        }
    }

    @Test
    public void theRegionSheetTitlesEachLevelByWhatItLists() {
        EditAddressActivity add = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        add.findViewById(R.id.inputRegion).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView title = sheet.findViewById(R.id.tvRegionPickerTitle);
        RecyclerView options = sheet.findViewById(R.id.rvRegionBottom);
        String[] titles = {add.getString(R.string.region_title_province), add.getString(R.string.region_title_city),
                add.getString(R.string.region_title_district), add.getString(R.string.region_title_street)};
        String[] prompts = {add.getString(R.string.region_choose_province), add.getString(R.string.region_choose_city),
                add.getString(R.string.region_choose_district), add.getString(R.string.region_choose_street)};
        String[] picks = {"广东省", "深圳市", "南山区"};
        ArrayList<?> path = (ArrayList<?>) ((app.ui.handlers.FeedAdapter) ((RecyclerView) sheet.findViewById(R.id.rvRegionTop)).getAdapter()).data;
        for (int level = 0; level < 3; level++) {
            assertEquals(titles[level], title.getText().toString());
            assertEquals(prompts[level], ((app.ui.handlers.ChoiceItem) path.get(path.size() - 1)).label);
            RegionAdapter adapter = (RegionAdapter) options.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (picks[level].equals(((app.ui.handlers.RegionOption) adapter.items.get(i)).regionName)) {
                    RecyclerView.ViewHolder row = adapter.createViewHolder(options, 0);
                    adapter.bindViewHolder(row, i);
                    row.itemView.performClick();
                    break;
                }
            }
        }
        assertEquals(titles[3], title.getText().toString());
        assertEquals(prompts[3], ((app.ui.handlers.ChoiceItem) path.get(path.size() - 1)).label);
    }
}
