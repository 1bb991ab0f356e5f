/*
 * Presents a VIP purchase screen: it fills a horizontally scrolling preview gallery, shows up to
 * three product tiles from UserSession with the first preselected, and labels the chosen pay
 * method. Taps arrive in onViewClick. Tile taps update both selectedProduct and the session's
 * current product, while confirm asks the server for an order with the chosen method and passes
 * the result to a PaymentTask for Alipay or to the WeChat API as a PayReq. The gallery is moved by
 * a background loop that posts one-pixel scrollBy steps to the main thread until userScrolling
 * turns true, which a user drag or onDestroy sets; the end of a drag reschedules the loop. A
 * RefreshPaySuccessRelatedViewEvent closes the screen.
 */
package com.aldatro.video.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AlipayOrder;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.ProductBean;
import com.aldatro.video.model.RefreshPaySuccessRelatedViewEvent;
import com.aldatro.video.model.WxPayOrder;
import com.aldatro.video.ui.vip.VipSelectPopup;
import com.aldatro.video.utils.LoadingDialogUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.payment.PaymentTask;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
@Route(path = "/widget/NewVipActivity")
public class NewVipActivity extends JFTBaseActivity {

    @BindView(R.id.rv_preview)
    RecyclerView previewListView;
    @BindView(R.id.iv_close)
    ImageView closeImageView;
    @BindView(R.id.vip_item_one)
    VipDisplayItemView oneItemView;
    @BindView(R.id.vip_item_two)
    VipDisplayItemView twoItemView;
    @BindView(R.id.vip_item_three)
    VipDisplayItemView threeItemView;
    @BindView(R.id.tv_pay_way)
    TextView payWayTextView;
    @BindView(R.id.confirm)
    Button confirmButton;
    @BindView(R.id.rl_pay_way)
    RelativeLayout payContainer;
    @BindView(R.id.agreement_layout)
    LinearLayout agreementLayout;

    /**
     * Set together with UserSession's current product wherever the selection changes; the tiles
     * compare against it, while requestAlipayOrder reads the session copy instead.
     */
    private ProductBean.ProductItem selectedProduct;
    /**
     * Taken from UserSession in bindProducts; it may be null or hold fewer than three items, which
     * is why every index into it is guarded.
     */
    private List<ProductBean.ProductItem> products;

    private PayMethod payMethod = PayMethod.WxPay;
    /**
     * Written on the main thread and read by autoScrollTask on another thread; true ends the loop,
     * and it starts false so the first scheduled run can scroll.
     */
    private boolean userScrolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife.bind, because the binding looks up each
        // annotated view by id and throws on a missing one.
        setContentView(2131493330);
        ButterKnife.bind(this);
        // Each creation starts with WeChat Pay as the choice, matching the field default.
        payMethod = PayMethod.WxPay;
    }

    /**
     * One gallery entry: the text and drawable resource that bindItem puts into its row.
     */
    private class PreviewItem {
        public String title;
        public int iconResId;

        public PreviewItem(String title, int iconResId) {
            this.title = title;
            this.iconResId = iconResId;
        }
    }

    @Override
    public void initViews(View... views) {
        // The base setup runs first; the no-argument initViews then fills the gallery, tiles and
        // pay label once the views are bound.
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);

        initViews();
    }

    private void initPreviewList() {
        LooperLayoutManager layoutManager = new LooperLayoutManager();
        previewListView.setLayoutManager(layoutManager);
        List<PreviewItem> list = new ArrayList<>();
        // Thirteen preview images are added in a fixed order, each with the same literal title.
        list.add(new PreviewItem("", 2131232240));
        list.add(new PreviewItem("", 2131232250));
        list.add(new PreviewItem("", 2131232249));
        list.add(new PreviewItem("", 2131232251));

        list.add(new PreviewItem("", 2131232252));
        list.add(new PreviewItem("", 2131232241));
        list.add(new PreviewItem("", 2131232242));
        list.add(new PreviewItem("", 2131232243));
        list.add(new PreviewItem("", 2131232244));
        list.add(new PreviewItem("", 2131232245));
        list.add(new PreviewItem("", 2131232246));
        list.add(new PreviewItem("", 2131232247));
        list.add(new PreviewItem("", 2131232248));
        // Every row uses one layout; bindItem copies the item's icon into imageView and its title
        // into tv_preview_title.
        previewListView.setAdapter(new RecyclerAdapter<PreviewItem>(this, list, new int[]{2131493074}) {
            @Override
            protected void bindItem(RecyclerViewHelper viewHelper, PreviewItem model) {
                viewHelper.setImageResource(R.id.imageView, model.iconResId);
                viewHelper.setText(R.id.tv_preview_title, model.title);
            }
        });
        previewListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A user drag sets the flag so the background loop exits after its current pass,
                // and it cancels a scroll step already queued on the main thread.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                    MainThreadHelper.getInstance().cancel(scrollRunnable);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && userScrolling) {
                    userScrolling = false;
                    scheduleAutoScroll(500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The first automatic run starts one second after setup.
        scheduleAutoScroll(1000);
    }

    /**
     * The delay is counted on the main thread; only then is the endless loop handed to
     * runOnBackground, so the loop itself is not what runs on the main thread.
     */
    private void scheduleAutoScroll(long delay) {
        MainThreadHelper.getInstance().runOnMainDelayed(() -> {
            startAutoScroll();
        }, delay);
    }

    private void startAutoScroll() {
        MainThreadHelper.getInstance().runOnBackground(autoScrollTask);
    }

    /**
     * The loading dialog is dismissed before the URL check, so it also closes when a missing or
     * empty payURL is logged and the payment is dropped.
     */
    private void startAlipay(AlipayOrder order) {
        LoadingDialogUtils.dismiss();

        String payURL = order.data.payURL;
        if (payURL == null || payURL.isEmpty()) {
            LogUtils.error(logTag, "" + payURL);
            return;
        }
        PaymentTask paymentTask = new PaymentTask(this, payURL);
        paymentTask.startPay();
    }

    /**
     * The signed fields come from the server's order data; appId and partnerId are literals set
     * here, and the same literal is registered with the WeChat API just before the request is
     * sent.
     */
    private void startWxPay(WxPayOrder order) {
        LoadingDialogUtils.dismiss();
        WxPayOrder.Data data = order.data;
        PayReq request = new PayReq();
        request.appId = "";
        request.nonceStr = data.nonceStr;
        request.packageValue = data.mPackage;
        request.sign = data.paySign;
        request.signType = data.signType;
        request.partnerId = "";
        request.prepayId = data.prePayId;
        request.timeStamp = data.timestamp;

        JFTBaseApplication.instance.getWxApi().registerApp("");
        JFTBaseApplication.instance.getWxApi().sendReq(request);
    }

    private void updatePayMethodText() {
        String text = payMethod.getDisplayName();
        payWayTextView.setText(text);
    }

    /**
     * A null method, or GooglePay, which has no case here, does nothing.
     */
    private void doPay() {
        if (payMethod == null) {
            return;
        }
        switch (payMethod) {
            case WxPay:
                requestWxPayOrder();
                break;
            case AliPAY:
                requestAlipayOrder();
                break;
            default:
                break;
        }
    }

    /**
     * The first product becomes the default selection and is stored in the session even when fewer
     * than three exist; the tiles are filled only with three or more, and items past the third are
     * not shown.
     */
    private void bindProducts() {
        products = UserSession.getInstance().getProductItems();
        if (products != null && !products.isEmpty()) {
            selectedProduct = products.get(0);
            UserSession.getInstance().setCurrentProduct(selectedProduct);
            if (products.size() >= 3) {
                ProductBean.ProductItem oneData = products.get(0);
                ProductBean.ProductItem twoData = products.get(1);
                ProductBean.ProductItem threeData = products.get(2);
                // Each tile receives its own product plus the current selection to compare
                // against.
                oneItemView.setData(oneData, selectedProduct);
                twoItemView.setData(twoData, selectedProduct);
                threeItemView.setData(threeData, selectedProduct);
            }
        }
    }

    /**
     * GooglePay has a display name but is not offered by buildPayMethods and has no branch in
     * doPay.
     */
    public enum PayMethod {
        WxPay, AliPAY, GooglePay;

        public String getDisplayName() {
            switch (this) {
                case WxPay:
                    return "";
                case AliPAY:
                    return "";
                case GooglePay:
                    return "Google pay";
            }
            return "";
        }
    }

    /**
     * The gallery is built first, then the products are bound, then the pay label is set from
     * payMethod.
     */
    private void initViews() {
        initPreviewList();
        bindProducts();
        updatePayMethodText();
    }

    private void showPayMethodDialog() {
        // The popup gets the offered methods and the current one; a pick comes back through
        // setPayMethod, which also refreshes the label.
        VipSelectPopup vipSelectPopup = new VipSelectPopup(this, this, buildPayMethods(), payMethod);
        vipSelectPopup.setSelectListener((item) -> {
            setPayMethod(item);
        });
        vipSelectPopup.showAtBottom(2131493152);
    }

    public void requestAlipayOrder() {
        // Without a user id no order is requested and no loading dialog is shown.
        if (TextUtils.isEmpty(userManager.getUserId())) {
            return;
        }
        // With no current product in the session the order uses this fallback type; otherwise that
        // product's own type is sent.
        String type = "android.month";
        if (UserSession.getInstance().getCurrentProduct() != null) {
            type = UserSession.getInstance().getCurrentProduct().type;
        }

        LoadingDialogUtils.show(this, "");
        activityHelper.createAlipayOrder(userManager.getUserId(), type,
                new RequestOptions(false, false, new ActivityResponseListener<AlipayOrder>(this) {

                    @Override
                    protected void onSuccess(AlipayOrder order) {
                        // A null order or null data is ignored here.
                        if (order == null || order.data == null) {
                            return;
                        }
                        startAlipay(order);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The loading dialog is closed after the base listener's handling, since
                        // startAlipay, which normally closes it, is never reached on an error.
                        super.onErrorResponse(volleyError);
                        LoadingDialogUtils.dismiss();
                    }
                }));
    }

    public void requestWxPayOrder() {
        // Same user-id guard as the Alipay path; this request sends no product type.
        if (TextUtils.isEmpty(userManager.getUserId())) {
            return;
        }
        LoadingDialogUtils.show(this, "");
        activityHelper.createWeixinOrder(userManager.getUserId(),
                new RequestOptions(false, false, new ActivityResponseListener<WxPayOrder>(this) {
                    @Override
                    protected void onSuccess(WxPayOrder order) {
                        // startWxPay closes the loading dialog before it sends the pay request.
                        startWxPay(order);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        LoadingDialogUtils.dismiss();
                    }
                }));
    }

    public List<PayMethod> buildPayMethods() {
        // The popup receives WeChat Pay first, then Alipay.
        List<PayMethod> list = new ArrayList<>();
        list.add(PayMethod.WxPay);
        list.add(PayMethod.AliPAY);
        return list;
    }

    @Override
    public void handEvent(BaseEvent baseEvent) {
        // A payment-success refresh event closes the screen; other events are ignored.
        if (baseEvent instanceof RefreshPaySuccessRelatedViewEvent) {
            finish();
        }
    }

    @Override
    @OnClick({R.id.iv_close, R.id.vip_item_one, R.id.vip_item_two, R.id.vip_item_three, R.id.confirm, R.id.rl_pay_way, R.id.agreement_layout})
    public void onViewClick(View view) {
        // Each click listener set up by the view binding forwards here; ids outside the cases fall
        // to default and are ignored.
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.confirm:
                doPay();
                break;
            case R.id.rl_pay_way:
                showPayMethodDialog();
                break;
            case R.id.vip_item_one:
                // The size guard keeps a tap from indexing past a short list; refreshProductViews
                // still runs, showing the unchanged selection again.
                if (products != null && products.size() >= 1) {
                    ProductBean.ProductItem vipItem = products.get(0);
                    selectedProduct = vipItem;
                    UserSession.getInstance().setCurrentProduct(vipItem);
                }
                refreshProductViews();
                break;
            case R.id.vip_item_two:
                if (products != null && products.size() >= 2) {
                    ProductBean.ProductItem vipItem = products.get(1);
                    selectedProduct = vipItem;
                    UserSession.getInstance().setCurrentProduct(vipItem);
                }
                refreshProductViews();
                break;
            case R.id.vip_item_three:
                if (products != null && products.size() >= 3) {
                    ProductBean.ProductItem vipItem = products.get(2);
                    selectedProduct = vipItem;
                    UserSession.getInstance().setCurrentProduct(vipItem);
                }
                refreshProductViews();
                break;
            case R.id.agreement_layout:
                // The agreement opens in the routed web screen with a fixed page address and
                // title.
                ARouter.getInstance().build("/ui/other/WebActivity")
                        .withString("loadUrl", "https://app-host.example/android/vip.html")
                        .withString("title", "").navigation();
                break;
            default:
                break;
        }
    }

    /**
     * Kept in one field so the same instance can be posted by the loop and also cancelled when a
     * drag starts; each run moves the list one pixel horizontally.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            previewListView.scrollBy(1, 0);
        }
    };

    // Background loop that nudges the preview list until the user starts dragging
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Each pass sleeps 10 ms and then posts one step, so at most about 100 one-pixel steps
            // a second, roughly 100 px/s; the flag is checked only between passes.
            while (!userScrolling) {
                try {
                    Thread.sleep(10);
                    MainThreadHelper.getInstance().runOnMain(scrollRunnable);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        }
    };

    /**
     * Keeps the label in step with the stored choice.
     */
    private void setPayMethod(PayMethod method) {
        this.payMethod = method;
        updatePayMethodText();
    }

    /**
     * All three tiles get the same selection to compare against their own product.
     */
    private void refreshProductViews() {
        this.oneItemView.setSelectedItem(selectedProduct);
        this.twoItemView.setSelectedItem(selectedProduct);
        this.threeItemView.setSelectedItem(selectedProduct);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag lets the background loop end, since nothing else stops it once the
        // screen is gone.
        userScrolling = true;
    }
}
