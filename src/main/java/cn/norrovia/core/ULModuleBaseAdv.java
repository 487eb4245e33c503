package cn.norrovia.core;

import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The base of every ad module. A request that a module can't serve goes on to the next loaded ad
 * module that serves its type; each step is told to the game as the event eventAdvResult.
 */
public abstract class ULModuleBaseAdv {

    public enum advType { typeSplash, typeBanner, typeInterstitial, typeVideo, typeEmbedded, typeGift, typeIcon, typeUrl }

    private final Set<advType> disabledTypes = EnumSet.noneOf(advType.class);

    public ULModuleBaseAdv() {
        onConstructorAdv();
    }

    public abstract void initModuleAdv();

    public abstract void onConstructorAdv();

    public abstract void showSplashAdv(JsonValue json);

    public abstract void showBannerAdv(JsonValue json);

    public abstract void showVideoAdv(JsonValue json);

    public abstract void showInterstitialAdv(JsonValue json);

    public abstract void showEmbeddedAdv(JsonValue json);

    public abstract void showGiftAdv(JsonValue json);

    public abstract void showIconAdv(JsonValue json);

    public abstract void showUrlAdv(JsonValue json);

    public abstract void closeAdv(JsonValue json);

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String paramInJson);

    public abstract JsonObject onResultChannelInfo(JsonObject baseChannelInfo);

    public abstract void onShowSuccess(advType type);

    public abstract void onShowFailed(advType type);

    public abstract void onShowCancel(advType type);

    public abstract String onJsonRpcCall(String jsonRpcCallStr);

    /** This module serves none of these types. */
    public void setDisableAdvPriority(advType... types) {
        disabledTypes.addAll(Arrays.asList(types));
    }

    /** The groupId that the config's adv_base_info gives advId, else "". */
    public static String getBaseAdvInfoGroupIdById(String advId) {
        JsonValue info = ULConfig.getConfigJsonObject().get("adv_base_info");
        return info == null ? "" : info.asObject().getString(advId, "");
    }

    /** Passes the request on to the next ad module that serves type, unless isStopDispatch. */
    public void showNextAdv(advType type, JsonObject json, boolean isStopDispatch) {
        List<ULModuleBaseAdv> modules = NorroViaManager.getModules(ULModuleBaseAdv.class);
        showFrom(isStopDispatch ? modules.size() : modules.indexOf(this) + 1, type, json);
    }

    /**
     * Gives the request to the first ad module from index from on that serves type. With none
     * left the game gets failed, and a splash screen is removed so that it never covers the game.
     */
    static void showFrom(int from, advType type, JsonObject json) {
        List<ULModuleBaseAdv> modules = NorroViaManager.getModules(ULModuleBaseAdv.class);
        for (int i = from; i < modules.size(); i++) {
            ULModuleBaseAdv module = modules.get(i);
            if (!module.disabledTypes.contains(type)) {
                module.show(type, json);
                return;
            }
        }
        sendResult(type, json, "failed");
        if (type == advType.typeSplash) {
            ULSplashActivity.removeULSplash();
        }
    }

    private void show(advType type, JsonObject json) {
        switch (type) {
            case typeSplash: showSplashAdv(json); break;
            case typeBanner: showBannerAdv(json); break;
            case typeInterstitial: showInterstitialAdv(json); break;
            case typeVideo: showVideoAdv(json); break;
            case typeEmbedded: showEmbeddedAdv(json); break;
            case typeGift: showGiftAdv(json); break;
            case typeIcon: showIconAdv(json); break;
            case typeUrl: showUrlAdv(json); break;
        }
    }

    public void showReady(advType type, JsonObject json) {
        sendResult(type, json, "ready");
    }

    public void showAdv(advType type, JsonObject json) {
        sendResult(type, json, "show");
    }

    public void showClose(advType type, JsonObject json) {
        sendResult(type, json, "close");
    }

    public void showFailed(advType type, JsonObject json) {
        sendResult(type, json, "failed");
    }

    public void showClicked(advType type, JsonObject json) {
        sendResult(type, json, "clicked");
    }

    // Tells the game: the request's fields plus advType and state
    private static void sendResult(advType type, JsonObject json, String state) {
        JsonObject result = new JsonObject().merge(json).set("advType", type.name()).set("state", state);
        ULEventDispatcher.getInstance().dispatchEventWith("eventAdvResult", result);
    }
}
