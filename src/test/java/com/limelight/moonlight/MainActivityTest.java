package com.limelight.moonlight;

import android.content.Intent;
import android.view.ViewGroup;

import com.limelight.AppTestSupport;
import com.limelight.R;
import com.limelight.StubsTestRunner;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.moonlight.ui.activity.EquipmentSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubsTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ViewGroup cards;

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cards = activity.findViewById(R.id.ll_card_content);
    }

    @Test
    public void showsFourCardsAndNoBalanceWhenLoggedOut() {
        int shown = 0;
        for (int i = 0; i < cards.getChildCount(); i++) {
            shown += cards.getChildAt(i).findViewById(R.id.fl_equipment_card_item) != null ? 1 : 0;
        }
        assertEquals(4, shown);
        assertEquals("0.00", AppTestSupport.text(activity, R.id.tv_my_gold_coins));
        assertEquals("设备列表", AppTestSupport.text(activity, R.id.tv_equipment_list));
    }

    @Test
    public void firstTapSelectsACardAndTappingTheSelectedCardOpensItsScreen() {
        cards.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquipmentListActivity.class.getName(), opened.getComponent().getClassName());

        cards.getChildAt(1).performClick();
        assertEquals("设备购买", AppTestSupport.text(activity, R.id.tv_equipment_list));
        assertNull(shadowOf(activity).getNextStartedActivity());
        cards.getChildAt(1).performClick();
        assertEquals(EquipmentSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
