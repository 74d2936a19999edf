/*
 * Lets the user build a will's list of assets, one row per asset in five sections (real estate,
 * motor vehicle, financial, digital, other), and passes that list to the next step. onCreate binds
 * views. For the "change" and "cancel" types it then fetches the saved will and fills rows from
 * it, and it wires the add buttons. A row's inheritor field opens a contact picker, and the chosen
 * id is stored in mSuccessorIdMap. Submit validates every row, builds ConnectionBean.Assets
 * objects and asks about post-marriage property to choose the next screen; an OK result from that
 * screen closes this one too.
 */
package com.jalvolia.zhengju.cloud.customer.property;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dtf.face.utils.StringUtil;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.adapter.ContactAdapter;
import com.jalvolia.zhengju.cloud.customer.bean.ContactListBean;
import com.jalvolia.zhengju.cloud.customer.connection.AddNewConnectionActivity;
import com.jalvolia.zhengju.cloud.customer.detail.bean.WillDetailBean;
import com.jalvolia.zhengju.cloud.customer.property.bean.ConnectionBean;
import com.jalvolia.zhengju.cloud.customer.sign.SignActivity;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.StatusBarUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * State shared by loading, adding, deleting and submitting is held here: the five row counters,
 * the inheritor map and mType. Every network result is observed on the main thread, so all of it
 * is touched only from that thread.
 */
public class PropertyActivity extends AppCompatActivity {

    /**
     * Each asset type has its own vertical container. getContainerData reads the rows in child
     * order, so the order on screen is the order passed onward.
     */
    private LinearLayout llPropertyContainerHouse;
    private LinearLayout llPropertyContainerCar;
    private LinearLayout llPropertyContainerFinance;
    private LinearLayout llPropertyContainerDigitization;
    private LinearLayout llPropertyContainerOther;
    /**
     * Tapping the back area finishes the screen without setting a result.
     */
    private RelativeLayout rl_real_name_back;
    /**
     * Each add button inflates one blank row into its section's container. btnProperty starts
     * validation and submission.
     */
    private Button btnHouseAdd;
    private Button btnCarAdd;
    private Button btnFinanceAdd;
    private Button btnDigitizationAdd;
    private Button btnOtherAdd;
    private Button btnProperty;
    /**
     * Row counters, one per section. A row's label takes the counter's value right after it is
     * raised, and deleting a row lowers it. Each counter therefore equals the section's row count,
     * not the highest label used.
     */
    private int houseNameSize = 0;
    private int carNameSize = 0;
    private int financeNameSize = 0;
    private int digitizationNameSize = 0;
    private int otherNameSize = 0;
    /**
     * Maps each row's inheritor field to the inheritor id sent to the server. Rows show only the
     * name as text, and getContainerData looks the id up by the field, so two contacts that share
     * a name keep their own ids.
     */
    private Map<View,String> mSuccessorIdMap = new HashMap<>();
    /**
     * Taken from the "type" extra. It decides whether saved assets are loaded, and it is forwarded
     * unchanged to the next screen.
     */
    private String mType;
    /**
     * Request code shared by both next screens; onActivityResult acts only when the result carries
     * it.
     */
    private static final int START_RESULT = 200;//Activity返回键值
    /** The contact requests in flight; unsubscribed when the screen is destroyed. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.with(this).init();
        setContentView(R.layout.activity_property);
        // initView must run first, because initData and initClick use the view fields it sets.
        // Rows loaded by initData arrive later, asynchronously, after initClick has already run.
        initView();
        initData();
        initClick();
    }

    private void initData() {
        // The launching intent must carry the "type" extra, since a switch on a null String throws
        // NullPointerException.
        mType = getIntent().getStringExtra("type");
        // Only "change" and "cancel" preload the will's saved assets; any other type starts with
        // every section empty.
        switch (mType){
            case "change":
            case "cancel":
                getDetailFromNet();
                break;
            default:
                break;
        }
    }

    private void getDetailFromNet() {
        // Both values come from shared preferences with "" as the default. The will id here is the
        // stored "lastWillId", not the "willId" extra that showIsMarryDialog forwards.
        String accessToken = (String) SPUtils.get(this,"accessToken","");
        String willId = (String) SPUtils.get(this,"lastWillId","");
        Observable<BaseResponseBody<WillDetailBean>> detail = ApiClient2.getApiStores(this).willDetail(willId, "Bearer " + accessToken);
        // The request runs on the IO scheduler and its result is handled on the main thread. The
        // handlers inflate and add views, which must happen on that thread.
        detail.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    if (body!=null){
                        String message = body.getMessage();
                        if (message!=null){
                            // A response counts as success only with code 0 and a message of
                            // exactly "success". Any other non-null message is shown as a toast,
                            // while a null message shows nothing and loads no rows.
                            if (body.getCode()==0 && "success".equals(message)){
                                //添加json数据中的资产信息
                                WillDetailBean data = body.getData();
                                List<WillDetailBean.AssetsBean> assets = data.getAssets();
                                if (assets!=null&&assets.size()>0){
                                    // Assets are appended in server order, each to its own
                                    // section. An asset type outside the five cases matches no
                                    // branch and is skipped.
                                    for (WillDetailBean.AssetsBean asset:assets) {
                                        String assetType = asset.getAssetType();
                                        switch (assetType){
                                            case "RealEstate"://不动产
                                                addFromNetHome(asset);
                                                break;
                                            case "MotorVehicle"://机动车
                                                addFromNetCar(asset);
                                                break;
                                            case "FinancialAsset"://金融资产
                                                addFromNetFinance(asset);
                                                break;
                                            case "DigitalAsset"://数字资产
                                                addFromNetDigitization(asset);
                                                break;
                                            case "OtherAsset"://其它
                                                addFromNetOther(asset);
                                                break;
                                        }
                                    }
                                }
                            }else {
                                T.showShort(this,body.getMessage());
                            }
                        }
                    }else {
                        T.showShort(this,"意愿-获取意愿详情,请求失败!");
                    }
                },e -> {
                    // An expired login sends the user to the login screen. Any other error closes
                    // this screen, so the empty form can't replace the will's saved assets.
                    if (e instanceof UnauthorizedException) {
                        T.showShort(getBaseContext(), "登录已过期,请重新登录.");
                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        T.showShort(this,"意愿-获取意愿详情,请求失败!");
                        finish();
                    }
                });
    }


    /**
     * 添加其他类型信息
     */
    private void addFromNetOther(WillDetailBean.AssetsBean asset) {
        // Loaded rows use the same layouts and ids as rows from the add buttons, so
        // getContainerData reads both kinds alike.
        RelativeLayout layoutOther = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.other_property_msg, null);
        TextView tvOtherName = layoutOther.findViewById(R.id.tv_other_name);
        // The counter is raised before labelling, so the first row in an empty section reads 1.
        otherNameSize++;
        tvOtherName.setText("其它产权"+otherNameSize);
        EditText etOtherAddress = layoutOther.findViewById(R.id.et_other_address);
        String description = asset.getDescription();
        etOtherAddress.setText(description);
        EditText etOtherRemark = layoutOther.findViewById(R.id.et_other_remark);
        String remark = asset.getRemark();
        etOtherRemark.setText(remark);
        // Unlike a row added with the add button, this inheritor field gets no click listener, so
        // the loaded inheritor stays as the server sent it.
        TextView tvOtherSuccessor = layoutOther.findViewById(R.id.tv_other_successor);
        String inheritorName = asset.getInheritorName();
        tvOtherSuccessor.setText(inheritorName);
        // Registers the loaded field-to-id pair so that getContainerData can resolve this row's
        // inheritor without the user choosing it again.
        mSuccessorIdMap.put(tvOtherSuccessor, asset.getInheritor());
        TextView tvOtherPropertyDel = layoutOther.findViewById(R.id.tv_other_property_del);
        // Deleting removes the row and lowers the counter, but the remaining rows keep their
        // labels. Example: with rows 1 and 2, deleting row 1 sets the counter to 1, and the next
        // row added is labelled 2.
        tvOtherPropertyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerOther.removeView(layoutOther);
                otherNameSize--;
            }
        });
        llPropertyContainerOther.addView(layoutOther);
    }

    /**
     * 添加数字化资产信息
     */
    private void addFromNetDigitization(WillDetailBean.AssetsBean asset) {
        RelativeLayout layoutDigitization = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.digitization_property_msg, null);
        TextView tvDigitizationName = layoutDigitization.findViewById(R.id.tv_digitization_name);
        digitizationNameSize++;
        tvDigitizationName.setText("数字产权"+digitizationNameSize);
        EditText etDigitizationAddress = layoutDigitization.findViewById(R.id.et_digitization_address);
        // The platform goes into the field that getContainerData reads as the digital address, and
        // the account into the one it reads as the institution, so values round-trip through the
        // same fields.
        String platform = asset.getPlatform();
        etDigitizationAddress.setText(platform);
        EditText etDigitizationInstitution = layoutDigitization.findViewById(R.id.et_digitization_institution);
        String account = asset.getAccount();
        etDigitizationInstitution.setText(account);
        EditText etDigitizationRemark = layoutDigitization.findViewById(R.id.et_digitization_remark);
        String remark = asset.getRemark();
        etDigitizationRemark.setText(remark);
        TextView tvDigitizationSuccessor = layoutDigitization.findViewById(R.id.tv_digitization_successor);
        String inheritorName = asset.getInheritorName();
        tvDigitizationSuccessor.setText(inheritorName);
        // As in the other loaders, the loaded id stays in mSuccessorIdMap under this field until
        // submit, since no picker can replace it here.
        mSuccessorIdMap.put(tvDigitizationSuccessor, asset.getInheritor());
        TextView tvDigitizationPropertyDel = layoutDigitization.findViewById(R.id.tv_digitization_property_del);
        tvDigitizationPropertyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerDigitization.removeView(layoutDigitization);
                digitizationNameSize--;
            }
        });
        llPropertyContainerDigitization.addView(layoutDigitization);
    }

    /**
     * 添加金融产权信息
     * @param asset 资产对象
     */
    private void addFromNetFinance(WillDetailBean.AssetsBean asset) {
        RelativeLayout layoutFinance = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.finance_property_msg, null);
        TextView tvPropertyName = layoutFinance.findViewById(R.id.tv_property_name);
        financeNameSize++;
        tvPropertyName.setText("金融产权"+financeNameSize);
        //spinner
        Spinner spinnerFinanceType = layoutFinance.findViewById(R.id.spinner_finance_type);
        final List<String> spinnerList = new ArrayList<>();
        String financialAssetType = asset.getFinancialAssetType();
        // The server's financial type goes in slot 0 ahead of the other fixed options, and
        // selection 0 keeps it.
        spinnerList.add(financialAssetType);
        // Example: "证券" from the server gives [证券, 银行存款, 基金]. "银行存款" gives [银行存款, 证券, 基金]. A value
        // outside the three keeps all three after it, giving four options.
        for (String option : new String[]{"银行存款", "证券", "基金"}) {
            if (!option.equals(financialAssetType)) {
                spinnerList.add(option);
            }
        }
        setMySpinner(spinnerFinanceType, spinnerList);
        // setMySpinner already selects slot 0; this call selects it again after the adapter is in
        // place.
        spinnerFinanceType.setSelection(0);
        EditText etFinanceInstitution = layoutFinance.findViewById(R.id.et_finance_institution);
        String bankOrInstitution = asset.getBankOrInstitution();
        etFinanceInstitution.setText(bankOrInstitution);
        TextView tvFinanceSuccessor = layoutFinance.findViewById(R.id.tv_finance_successor);
        String inheritorName = asset.getInheritorName();
        tvFinanceSuccessor.setText(inheritorName);
        mSuccessorIdMap.put(tvFinanceSuccessor, asset.getInheritor());
        EditText etFinanceRemark = layoutFinance.findViewById(R.id.et_finance_remark);
        String remark = asset.getRemark();
        etFinanceRemark.setText(remark);
        TextView tvFinancePropertyDel = layoutFinance.findViewById(R.id.tv_finance_property_del);
        tvFinancePropertyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerFinance.removeView(layoutFinance);
                financeNameSize--;
            }
        });
        llPropertyContainerFinance.addView(layoutFinance);
    }

    /**
     * 添加机动车信息
     */
    private void addFromNetCar(WillDetailBean.AssetsBean asset) {
        RelativeLayout layoutCar = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.car_property_msg, null);
        TextView tvCarName = layoutCar.findViewById(R.id.tv_car_name);
        carNameSize++;
        tvCarName.setText("机动车产权"+carNameSize);
        EditText etCarName = layoutCar.findViewById(R.id.et_car_name);
        String brand = asset.getBrand();
        // The brand goes into et_car_name, which getContainerData reads back as the brand; the
        // plate goes into et_car_plate.
        etCarName.setText(brand);
        EditText etCarPlate = layoutCar.findViewById(R.id.et_car_plate);
        String licensePlate = asset.getLicensePlate();
        etCarPlate.setText(licensePlate);
        TextView tvCarSuccessor = layoutCar.findViewById(R.id.tv_car_successor);
        String inheritorName = asset.getInheritorName();
        tvCarSuccessor.setText(inheritorName);
        mSuccessorIdMap.put(tvCarSuccessor, asset.getInheritor());
        EditText etCarRemark = layoutCar.findViewById(R.id.et_car_remark);
        String remark = asset.getRemark();
        etCarRemark.setText(remark);
        TextView tvCarPropertyDel = layoutCar.findViewById(R.id.tv_car_property_del);
        tvCarPropertyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerCar.removeView(layoutCar);
                carNameSize--;
            }
        });
        llPropertyContainerCar.addView(layoutCar);
    }

    /**
     * 添加不动产信息
     */
    private void addFromNetHome(WillDetailBean.AssetsBean asset) {
        RelativeLayout layoutHome = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.house_property_msg, null);
        TextView tvHouseName = layoutHome.findViewById(R.id.tv_house_name);
        houseNameSize++;
        tvHouseName.setText("房屋产权"+houseNameSize);
        EditText etHouseAddress = layoutHome.findViewById(R.id.et_house_address);
        String address = asset.getAddress();
        etHouseAddress.setText(address);
        TextView tvHouseSuccessor = layoutHome.findViewById(R.id.tv_house_successor);
        String inheritorName = asset.getInheritorName();
        tvHouseSuccessor.setText(inheritorName);
        mSuccessorIdMap.put(tvHouseSuccessor, asset.getInheritor());
        EditText etHouseRemark = layoutHome.findViewById(R.id.et_house_remark);
        String remark = asset.getRemark();
        etHouseRemark.setText(remark);
        TextView tvHousePropertyDel = layoutHome.findViewById(R.id.tv_house_property_del);
        tvHousePropertyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerHouse.removeView(layoutHome);
                houseNameSize--;
            }
        });
        llPropertyContainerHouse.addView(layoutHome);
    }

    /**
     * 拿到填写的各类产权信息
     */
    private void getContainerData() {
        // Each section has its own flag. A loop stops at the first row that lacks a required
        // field, and any false flag aborts the whole submit, so nothing goes onward until every
        // row passes.
        boolean tipHouse = true;
        ConnectionBean connectionBean = new ConnectionBean();
        List<ConnectionBean.Assets> assets = new ArrayList<>();
        // A real-estate row needs an address and an inheritor name; the remark may be empty.
        for (int i=0;i<llPropertyContainerHouse.getChildCount();i++){
            ConnectionBean.Assets asset = new ConnectionBean.Assets();
            View childHouse = llPropertyContainerHouse.getChildAt(i);
            String address = ((EditText) childHouse.findViewById(R.id.et_house_address)).getText().toString();
            HouLogUtils.e("不动产地址= "+address);

            if (StringUtil.isNullorEmpty(address)){
                tipHouse = false;
                break;
            }
            String SuccessorName = ((TextView) childHouse.findViewById(R.id.tv_house_successor)).getText().toString();
            // Resolves the id from the inheritor field. It must have been recorded in
            // mSuccessorIdMap when it was picked or loaded, otherwise the id is null.
            String SuccessorId = mSuccessorIdMap.get(childHouse.findViewById(R.id.tv_house_successor));
            HouLogUtils.e("联系人= "+SuccessorName);
            HouLogUtils.e("联系人 id = "+SuccessorId);
            // Only the shown name is checked here. The id from mSuccessorIdMap is passed on as it
            // is.
            if (StringUtil.isNullorEmpty(SuccessorName)){
                tipHouse = false;
                break;
            }
            String remark = ((EditText) childHouse.findViewById(R.id.et_house_remark)).getText().toString();
            HouLogUtils.e("房产备注= "+remark);
            asset.setInheritor(SuccessorId);
            asset.setAddress(address);
            asset.setAssetType("RealEstate");
            asset.setRemark(remark);
            assets.add(asset);
        }
        boolean tipCar = true;
        // A vehicle row needs a brand, a plate and an inheritor name; the remark is optional.
        for (int i=0;i<llPropertyContainerCar.getChildCount();i++){
            ConnectionBean.Assets asset = new ConnectionBean.Assets();
            View childCar = llPropertyContainerCar.getChildAt(i);
            String carBrand = ((EditText) childCar.findViewById(R.id.et_car_name)).getText().toString();
            HouLogUtils.e("车牌= "+carBrand);
            if (StringUtil.isNullorEmpty(carBrand)){
                tipCar = false;
                break;
            }
            String plateNum = ((EditText) childCar.findViewById(R.id.et_car_plate)).getText().toString();
            HouLogUtils.e("车牌号= "+plateNum);
            if (StringUtil.isNullorEmpty(plateNum)){
                tipCar = false;
                break;
            }
            String carRemark = ((EditText) childCar.findViewById(R.id.et_car_remark)).getText().toString();
            HouLogUtils.e("车辆备注= "+carRemark);
            String SuccessorName = ((TextView) childCar.findViewById(R.id.tv_car_successor)).getText().toString();
            String SuccessorId = mSuccessorIdMap.get(childCar.findViewById(R.id.tv_car_successor));
            HouLogUtils.e("car联系人= "+SuccessorName);
            HouLogUtils.e("car联系人 id = "+SuccessorId);
            if (StringUtil.isNullorEmpty(SuccessorName)){
                tipCar = false;
                break;
            }
            asset.setAssetType("MotorVehicle");
            asset.setRemark(carRemark);
            asset.setInheritor(SuccessorId);
            asset.setBrand(carBrand);
            asset.setLicensePlate(plateNum);
            assets.add(asset);
        }
        boolean tipFinance = true;
        // A financial row needs a selected type, an institution and an inheritor name; the remark
        // is optional.
        for (int i=0;i<llPropertyContainerFinance.getChildCount();i++){
            ConnectionBean.Assets asset = new ConnectionBean.Assets();
            View childFinance = llPropertyContainerFinance.getChildAt(i);
            // The type is the spinner's selected adapter item. For a loaded row it can be the
            // server's own value in slot 0.
            String type = ((Spinner)childFinance.findViewById(R.id.spinner_finance_type)).getSelectedItem().toString();
            HouLogUtils.e("金融资产类型 type= "+type);
            if (StringUtil.isNullorEmpty(type)){
                tipFinance = false;
                break;
            }
            String financeInstitution = ((EditText) childFinance.findViewById(R.id.et_finance_institution)).getText().toString();
            if (StringUtil.isNullorEmpty(financeInstitution)){
                tipFinance = false;
                break;
            }
            String SuccessorName = ((TextView) childFinance.findViewById(R.id.tv_finance_successor)).getText().toString();
            String SuccessorId = mSuccessorIdMap.get(childFinance.findViewById(R.id.tv_finance_successor));
            HouLogUtils.e("金融 联系人= "+SuccessorName);
            HouLogUtils.e("金融 联系人 id = "+SuccessorId);
            if (StringUtil.isNullorEmpty(SuccessorName)){
                tipFinance = false;
                break;
            }
            String financeRemark = ((EditText) childFinance.findViewById(R.id.et_finance_remark)).getText().toString();
            asset.setAssetType("FinancialAsset");
            asset.setFinancialAssetType(type);
            asset.setBankOrInstitution(financeInstitution);
            asset.setInheritor(SuccessorId);
            asset.setRemark(financeRemark);
            assets.add(asset);
        }
        boolean tipDigitization = true;
        // A digital row needs a platform and an inheritor name; the account and remark may be
        // empty. All fields are read before the single combined check.
        for (int i=0;i<llPropertyContainerDigitization.getChildCount();i++){
            View childDigitization = llPropertyContainerDigitization.getChildAt(i);
            ConnectionBean.Assets asset = new ConnectionBean.Assets();
            String digitizationAddress = ((EditText) childDigitization.findViewById(R.id.et_digitization_address)).getText().toString();
            String digitizationInstitution = ((EditText) childDigitization.findViewById(R.id.et_digitization_institution)).getText().toString();
            String digitizationRemark = ((EditText) childDigitization.findViewById(R.id.et_digitization_remark)).getText().toString();
            String SuccessorName = ((TextView) childDigitization.findViewById(R.id.tv_digitization_successor)).getText().toString();
            String SuccessorId = mSuccessorIdMap.get(childDigitization.findViewById(R.id.tv_digitization_successor));
            HouLogUtils.e("数字化 联系人= "+SuccessorName);
            HouLogUtils.e("数字化 联系人 id = "+SuccessorId);
            if (StringUtil.isNullorEmpty(digitizationAddress)||StringUtil.isNullorEmpty(SuccessorName)){
                tipDigitization = false;
                break;
            }
            asset.setAssetType("DigitalAsset");
            asset.setPlatform(digitizationAddress);
            asset.setAccount(digitizationInstitution);
            asset.setInheritor(SuccessorId);
            asset.setRemark(digitizationRemark);
            assets.add(asset);
        }
        boolean tipOther = true;
        // An "other" row needs a description and an inheritor name; the remark is optional.
        for (int i=0;i<llPropertyContainerOther.getChildCount();i++){
            View childOther = llPropertyContainerOther.getChildAt(i);
            ConnectionBean.Assets asset = new ConnectionBean.Assets();
            String description = ((EditText) childOther.findViewById(R.id.et_other_address)).getText().toString();
            if (StringUtil.isNullorEmpty(description)){
                tipOther = false;
                break;
            }
            String otherRemark = ((EditText) childOther.findViewById(R.id.et_other_remark)).getText().toString();
            String SuccessorName = ((TextView) childOther.findViewById(R.id.tv_other_successor)).getText().toString();
            String SuccessorId = mSuccessorIdMap.get(childOther.findViewById(R.id.tv_other_successor));
            HouLogUtils.e("其它 联系人= "+SuccessorName);
            HouLogUtils.e("其它 联系人 id = "+SuccessorId);
            if (StringUtil.isNullorEmpty(SuccessorName)){
                tipOther = false;
                break;
            }
            asset.setAssetType("OtherAsset");
            asset.setDescription(description);
            asset.setInheritor(SuccessorId);
            asset.setRemark(otherRemark);
            assets.add(asset);
        }
        // One toast covers every section, and it does not say which row or field failed.
        if (!tipHouse||!tipCar|| !tipFinance||!tipDigitization||!tipOther){
            T.showShort(getApplicationContext(),"必须信息不能为空");
            return;
        }
        // The JSON is built only for the log line; the assets list itself goes to the dialog. Its
        // order is houses, vehicles, financial, digital, then other, each in on-screen order.
        connectionBean.setAssets(assets);
        String json = new Gson().toJson(connectionBean);
        HouLogUtils.e("json = "+json);
        showIsMarryDialog(assets);
    }


    /**
     * 请求联系人
     * @param view 点击的继承人文本框
     */
    private void getContactFromNet(View view) {
        String accessToken = (String) SPUtils.get(this,"accessToken","");
        Observable<BaseResponseBody<ContactListBean>> contactList = ApiClient2.getApiStores(this).getContact("Bearer " + accessToken);
        // The subscription is kept in mSubscriptions so that onDestroy can cancel it, and a late
        // reply then opens no picker on a destroyed screen.
        mSubscriptions.add(contactList.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e->{
                    return null;
                })
                .subscribe(body -> {
                    if (body!=null){
                        String message = body.getMessage();
                        if (message!=null){
                            if (body.getCode()==0 && "success".equals(message)){
                                ContactListBean data = body.getData();
                                // When data is null, no picker and no toast are shown.
                                if (data!=null){
                                    List<ContactListBean.ContactsBean> contacts = data.getContacts();
                                    // A total count of 0 opens the picker without a list, leaving
                                    // only the button for adding a new contact.
                                    if (data.getTotalCount()==0){
                                        showAddContactDialog(null, (TextView) view);
                                    }else {
                                        showAddContactDialog(contacts, (TextView) view);
                                    }
                                }
                            }else {
                                // On a refused request the server's message is shown, and the
                                // picker still opens without a list, so the user can add a
                                // contact.
                                T.showShort(this,message);
                                showAddContactDialog(null, (TextView) view);

                            }
                        }
                    }else {
                        T.showShort(this,"获取联系人列表接口,请求失败!");
                    }
                }));
    }


    /**
     * 弹框选择联系人
     * @param contactsList 联系人列表
     * @param view 显示所选联系人的文本框
     */
    private void showAddContactDialog(List<ContactListBean.ContactsBean> contactsList, TextView view) {
        // A new dialog is built on every tap, so each picker shows the list fetched for that tap.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_contact, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        Button btnAddNewConnection = dialogView.findViewById(R.id.btn_add_new_connection);
        // The new-contact screen is started without waiting for a result. A contact added there
        // appears only after the inheritor field is tapped again and the list is fetched anew.
        btnAddNewConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(PropertyActivity.this, AddNewConnectionActivity.class));
            }
        });
        // The dialog is anchored to the bottom edge with its own animation. The null check covers
        // a dialog that has no window.
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialogAnimation);
        }
        // With a null list the RecyclerView is left as the layout defines it, with no adapter and
        // no click handling.
        if (contactsList!=null){
            RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView_choice_contact_person);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ContactAdapter contactAdapter = new ContactAdapter(this, contactsList);
            recyclerView.setAdapter(contactAdapter);
            // The mapping is recorded for the field the name is shown in, so getContainerData
            // resolves that field to this id.
            contactAdapter.setClickListener((itemView, id, certName) -> {
                mSuccessorIdMap.put(view,id);
                HouLogUtils.e("certName = "+certName);
                HouLogUtils.e("certName id = "+id);
                // The field shows the contact's certName, which is the text getContainerData
                // checks for emptiness.
                view.setText(certName);
                alertDialog.dismiss();
            });
        }
        alertDialog.show();
    }

    /**
     * 是否需要声明婚后财产
     *
     */
    private void showIsMarryDialog(List<ConnectionBean.Assets> assets) {

        // Read from the launching intent and forwarded unchanged to either next screen.
        String titleName = getIntent().getStringExtra("titleName");

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_marry_view, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        TextView mTvTitle = dialogView.findViewById(R.id.tv_marry_dialog_title);
        mTvTitle.setText("请问您是否需要声明婚后财产?");
        TextView mTvCancel = dialogView.findViewById(R.id.marry_cancel);
        // Declining skips the post-marriage step and opens the signing screen. Confirming opens
        // PropertyAfterMarriageActivity instead. Both pass the same four extras and the same
        // request code.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                //去遗嘱签字阶段
                Intent intent = new Intent(PropertyActivity.this, SignActivity.class);
                // The cast holds because assets is the ArrayList created in getContainerData.
                intent.putParcelableArrayListExtra("assetsList", (ArrayList<? extends Parcelable>) assets);
                intent.putExtra("titleName",titleName);
                intent.putExtra("type",mType);
                // This willId is the launching intent's extra, read when the button is tapped.
                String willId = getIntent().getStringExtra("willId");
                intent.putExtra("willId",willId);
                // Started for a result, so an OK from the next screen can close this one through
                // onActivityResult.
                startActivityForResult(intent,START_RESULT);
            }
        });
        TextView mTvConfirm = dialogView.findViewById(R.id.marry_confirm);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(PropertyActivity.this, PropertyAfterMarriageActivity.class);
                intent.putParcelableArrayListExtra("assetsList", (ArrayList<? extends Parcelable>) assets);
                intent.putExtra("titleName",titleName);
                intent.putExtra("type",mType);
                String willId = getIntent().getStringExtra("willId");
                intent.putExtra("willId",willId);
                startActivityForResult(intent,START_RESULT);
            }
        });
        alertDialog.show();
    }


    private void initClick() {
        //返回按钮
        rl_real_name_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //拿到填写的产权信息
        btnProperty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContainerData();
            }
        });
        //点击加号
        btnHouseAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout layoutHome = (RelativeLayout) LayoutInflater.from(PropertyActivity.this).inflate(R.layout.house_property_msg, null);
                TextView tvHouseName = layoutHome.findViewById(R.id.tv_house_name);
                houseNameSize++;
                tvHouseName.setText("房屋产权"+houseNameSize);
                TextView tvHouseSuccessor = layoutHome.findViewById(R.id.tv_house_successor);
                tvHouseSuccessor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the tapped field itself; showAddContactDialog writes the name into
                        // it and uses it as the map key.
                        getContactFromNet(v);
                    }
                });
                TextView tvHousePropertyDel = layoutHome.findViewById(R.id.tv_house_property_del);
                tvHousePropertyDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerHouse.removeView(layoutHome);
                        houseNameSize--;
                    }
                });
                llPropertyContainerHouse.addView(layoutHome);
            }
        });
        //添加机动车
        btnCarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout layoutCar = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.car_property_msg, null);
                TextView tvCarName = layoutCar.findViewById(R.id.tv_car_name);
                carNameSize++;
                tvCarName.setText("机动车产权"+carNameSize);
                TextView tvCarSuccessor = layoutCar.findViewById(R.id.tv_car_successor);
                tvCarSuccessor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContactFromNet(v);
                    }
                });
                TextView tvCarPropertyDel = layoutCar.findViewById(R.id.tv_car_property_del);
                tvCarPropertyDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerCar.removeView(layoutCar);
                        carNameSize--;
                    }
                });
                llPropertyContainerCar.addView(layoutCar);
            }
        });
        //添加金融资产
        btnFinanceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout layoutFinance = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.finance_property_msg, null);
                TextView tvPropertyName = layoutFinance.findViewById(R.id.tv_property_name);
                financeNameSize++;
                tvPropertyName.setText("金融产权"+financeNameSize);
                //spinner
                Spinner spinnerFinanceType = layoutFinance.findViewById(R.id.spinner_finance_type);
                final List<String> spinnerList = new ArrayList<>();
                // New financial rows offer the three fixed types in this order, and setMySpinner
                // preselects the first.
                spinnerList.add("银行存款");
                spinnerList.add("证券");
                spinnerList.add("基金");
                setMySpinner(spinnerFinanceType, spinnerList);
                TextView tvFinanceSuccessor = layoutFinance.findViewById(R.id.tv_finance_successor);
                tvFinanceSuccessor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContactFromNet(v);
                    }
                });
                TextView tvFinancePropertyDel = layoutFinance.findViewById(R.id.tv_finance_property_del);
                tvFinancePropertyDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerFinance.removeView(layoutFinance);
                        financeNameSize--;
                    }
                });
                llPropertyContainerFinance.addView(layoutFinance);
            }
        });
        //添加数字化资产
        btnDigitizationAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout layoutDigitization = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.digitization_property_msg, null);
                TextView tvDigitizationName = layoutDigitization.findViewById(R.id.tv_digitization_name);
                digitizationNameSize++;
                tvDigitizationName.setText("数字产权"+digitizationNameSize);
                TextView tvDigitizationSuccessor = layoutDigitization.findViewById(R.id.tv_digitization_successor);
                tvDigitizationSuccessor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContactFromNet(v);
                    }
                });
                TextView tvDigitizationPropertyDel = layoutDigitization.findViewById(R.id.tv_digitization_property_del);
                tvDigitizationPropertyDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerDigitization.removeView(layoutDigitization);
                        digitizationNameSize--;
                    }
                });
                llPropertyContainerDigitization.addView(layoutDigitization);
            }
        });
        //添加其它资产
        btnOtherAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout layoutOther = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.other_property_msg, null);
                TextView tvOtherName = layoutOther.findViewById(R.id.tv_other_name);
                otherNameSize++;
                tvOtherName.setText("其它产权"+otherNameSize);
                TextView tvOtherSuccessor = layoutOther.findViewById(R.id.tv_other_successor);
                tvOtherSuccessor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContactFromNet(v);
                    }
                });
                TextView tvOtherPropertyDel = layoutOther.findViewById(R.id.tv_other_property_del);
                tvOtherPropertyDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerOther.removeView(layoutOther);
                        otherNameSize--;
                    }
                });
                llPropertyContainerOther.addView(layoutOther);
            }
        });
    }

    /**
     * 设置金融资产类型 spinner
     * （Spinner 下拉 根据mList的数据 显示相应的文字）
     * @param spinner Spinner
     * @param mList   mList
     */
    private void setMySpinner(Spinner spinner, List<String> mList) {
        // The adapter wraps mList directly, so position i in the spinner is mList.get(i).
        ArrayAdapter<String> adapterSpinnerType =
                new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, mList);
        adapterSpinnerType.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSpinnerType);
        // On each selection the chosen view's text is set from mList at the same position,
        // matching the adapter item that getContainerData reads.
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        ((TextView) view).setText(mList.get(position));
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
        // Selecting position 0 as soon as the adapter is set means a fresh row already has the
        // first option chosen.
        spinner.setSelection(0, true);
    }

    private void initView() {
        // Each field is bound from the activity layout. Every handler set in initClick and every
        // loader relies on these references.
        llPropertyContainerHouse = findViewById(R.id.ll_property_container_house);
        llPropertyContainerCar = findViewById(R.id.ll_property_container_car);
        llPropertyContainerFinance = findViewById(R.id.ll_property_container_finance);
        llPropertyContainerDigitization = findViewById(R.id.ll_property_container_digitization);
        llPropertyContainerOther = findViewById(R.id.ll_property_container_other);
        rl_real_name_back = findViewById(R.id.rl_real_name_back_marry);
        btnHouseAdd = findViewById(R.id.btn_house_add);
        btnCarAdd = findViewById(R.id.btn_car_add);
        btnFinanceAdd = findViewById(R.id.btn_finance_add);
        btnDigitizationAdd = findViewById(R.id.btn_digitization_add);
        btnOtherAdd = findViewById(R.id.btn_other_add);
        btnProperty = findViewById(R.id.btn_property);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the contact requests held in mSubscriptions, so their callbacks cannot open
        // pickers after the screen is destroyed.
        mSubscriptions.unsubscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with START_RESULT is passed back to this screen's caller, and then
        // this screen finishes. Any other result leaves the rows as they were, so the user can
        // edit and submit again.
        if (resultCode == RESULT_OK && requestCode==START_RESULT) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
