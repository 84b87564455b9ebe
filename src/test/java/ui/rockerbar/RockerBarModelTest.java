package ui.rockerbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the two rocker axes become one state, its command key and the command sent. */
@RunWith(RobolectricTestRunner.class)
public class RockerBarModelTest {

    @Before
    @After
    public void clear() {
        RockerBarModel.verticalModel = null;
        RockerBarModel.horizontalModel = null;
        RockerBarModel.speedConfig = null;
        RockerBarModel.steplessSupported = false;
        RockerBarModel.steplessOverride = null;
        RockerBarModel.reverseHexPairs = false;
        RockerBarModel.speedScale = 100;
        RockerBarModel.suppressed = false;
        RockerBarModel.cancelBoost();
        RockerBarModel.cancelStopTask();
    }

    @Test
    public void axesCombineIntoOneStateAndKey() {
        assertEquals(2, RockerBarModel.setVerticalState(2, 80, "v"));
        assertEquals(6, RockerBarModel.setHorizontalState(4, 100, "h"));
        assertEquals("11", RockerBarModel.stateKey(6));
        assertEquals(7, RockerBarModel.setHorizontalState(5, 100, "h"));
        assertEquals("12", RockerBarModel.stateKey(7));
        // Centring the vertical axis leaves the horizontal one alone: right turn only.
        assertEquals(5, RockerBarModel.setVerticalState(1, 0, "v"));
        assertEquals("02", RockerBarModel.stateKey(5));
        assertEquals(1, RockerBarModel.setHorizontalState(1, 0, "h"));
    }

    @Test
    public void commandIsLookedUpByKeyAndReversedKeysSwapDigits() throws Exception {
        JSONObject config = new JSONObject("{\"combinedCommand\":{\"cmds\":{\"12\":\"0C000412\",\"21\":\"0C000421\"}}}");
        assertEquals("0C000412", RockerBarModel.pickCombinedCommand(7, config));
        RockerBarModel.reverseHexPairs = true;
        assertEquals("0C000421", RockerBarModel.pickCombinedCommand(7, config));
        assertNull(RockerBarModel.pickCombinedCommand(2, config));
        assertEquals("21305", RockerBarModel.putterKey(7, 3, 0, 5));
    }

    @Test
    public void steplessSpeedIsWrittenIntoTheCommandAndScaled() throws Exception {
        JSONObject config = new JSONObject("{\"variableSpeed\":{\"steplessSpeedEnabled\":true},"
                + "\"combinedCommand\":{\"cmds\":{\"10\":\"0C00040100\"}}}");
        RockerBarModel.steplessSupported = true;
        RockerBarModel.setVerticalState(2, 55, "v");
        RockerBarModel.cancelBoost();
        assertEquals("0C00043700", RockerBarModel.pickCombinedCommand(2, config));
        RockerBarModel.setFullSpeedScale(false);
        assertEquals("0C00044400", RockerBarModel.pickCombinedCommand(2, config));
        // Without stepless support a variable-speed command goes out at full (scaled) speed.
        RockerBarModel.steplessSupported = false;
        assertEquals("0C00044800", RockerBarModel.pickCombinedCommand(2, config));
    }
}
