/*
 * Collects a will's after-marriage assets as editable rows in five containers (real estate,
 * vehicles, financial, digital and other) and passes them to SignActivity. onCreate binds the
 * views and reads the "type" extra. For "change" or "cancel" it fetches the will detail and
 * rebuilds one row per saved asset through the addFromNet methods; "add" starts with empty
 * containers. The add buttons inflate blank rows whose heir field opens a contact dialog, and the
 * dialog stores the chosen contact id in mSuccessorIdMap keyed by that field. Submitting walks the
 * containers in a fixed order and builds ConnectionBean.AssetsAfterMarriage entries for
 * SignActivity; its RESULT_OK reply closes this screen with RESULT_OK too.
 */
package com.jalvolia.zhengju.cloud.customer.property;

import android.content.Intent;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.adapter.ContactAdapter;
import com.jalvolia.zhengju.cloud.customer.bean.ContactListBean;
import com.jalvolia.zhengju.cloud.customer.connection.AddNewConnectionActivity;
import com.jalvolia.zhengju.cloud.customer.detail.bean.WillDetailBean;
import com.jalvolia.zhengju.cloud.customer.property.bean.ConnectionBean;
import com.jalvolia.zhengju.cloud.customer.sign.SignActivity;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The entered values live only in the row views until submission. The five row counters and
 * mSuccessorIdMap are the state that the add, load, delete and submit paths share.
 */
public class PropertyAfterMarriageActivity extends AppCompatActivity {

    private LinearLayout llPropertyContainerHouse,llPropertyContainerCar;
    private LinearLayout llPropertyContainerFinance,llPropertyContainerDigitization;
    private LinearLayout llPropertyContainerOther;
    private RelativeLayout rl_real_name_back_marry;
    private Button btnHouseAdd,btnCarAdd,btnFinanceAdd,btnDigitizationAdd,btnOtherAdd,btnProperty;
    /**
     * Counts the house rows now in the container and supplies the number for the next row's title;
     * delete lowers it, and the titles already shown are left as they are.
     */
    private int houseNameSize = 0;
    private int carNameSize = 0;
    private int financeNameSize = 0;
    private int digitizationNameSize = 0;
    private int otherNameSize = 0;

    /**
     * Holds the "type" extra, which decides in initData whether saved assets are loaded, and is
     * forwarded unchanged to SignActivity.
     */
    private String mType;
    /**
     * Request code for SignActivity; onActivityResult reacts only to this code.
     */
    private static final int START_RESULT = 200;
    /**
     * Maps each row's heir field to that contact's id. Rows show only the name, so submission
     * looks the id up here by the field; two contacts with the same name keep their own ids.
     */
    private Map<View, String> mSuccessorIdMap = new HashMap<>();
    /** The contact requests in flight; unsubscribed when the screen is destroyed. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.with(this)
                .init();
        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null; initData and initClick then depend on the fields that initView fills.
        setContentView(R.layout.activity_property_after_marriage);
        //控件初始化
        initView();
        //数据初始化
        initData();
        //初始化控件的点击事件
        initClick();

    }

    /**
     * The "type" extra must be present, because a switch on a null String throws
     * NullPointerException; a value other than the three listed matches no case and loads nothing.
     */
    private void initData() {
        //3种类型，add，cancel，change
        mType = getIntent().getStringExtra("type");
        switch (mType) {
            case "add":

                // A new will has nothing saved, so rows come only from the add buttons.
                break;
            case "change":
            case "cancel":
                // Both cases rebuild the saved rows so the user edits or reviews the current
                // assets rather than starting blank.
                getDetailFromNet();
                break;
        }
    }

    /**
     * Reads the stored access token and last will id through SPUtils, with empty defaults, and
     * requests that will's detail. Each returned asset becomes a row in its container via the
     * matching addFromNet method, in the server's order. This request is not added to
     * mSubscriptions.
     */
    private void getDetailFromNet() {
        String token = (String) SPUtils.get(this, "accessToken", "");
        String willId = (String) SPUtils.get(this, "lastWillId", "");
        // The same "Bearer " prefix is added in getContactFromNet; both requests pass the prefixed
        // value as their token argument.
        token = "Bearer " + token;
        // The request runs on the io scheduler and the result is handled on the main thread, which
        // is required because the handlers add views to the containers.
        ApiClient2.getApiStores(this).willDetail(willId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // A null body gives the failure message and adds no rows, but the screen stays
                    // open, unlike the error branch below.
                    if (body != null) {
                        String message = body.getMessage();
                        // A null message ends handling silently: no rows and no message.
                        if (message != null) {
                            // Success needs both code 0 and the exact message "success"; any other
                            // combination shows the server's message instead.
                            if (body.getCode() == 0 && "success".equals(message)) {
                                // On success getData() is used without a null check, so a success
                                // response must carry a data object.
                                List<WillDetailBean.AssetsAfterMarriage> assets = body.getData().getAssetsAfterMarriage();
                                // A null or empty list leaves all five containers empty.
                                if (assets != null && assets.size() > 0) {
                                    for (WillDetailBean.AssetsAfterMarriage assetsAfterMarriage : assets) {
                                        String assetType = assetsAfterMarriage.getAssetType();
                                        // These strings must stay identical to the setAssetType
                                        // values in getContainerData so a loaded will round-trips;
                                        // an asset whose type matches none of them gets no row.
                                        switch (assetType) {
                                            case "OtherAsset":
                                                addFromNetOther(assetsAfterMarriage);
                                                break;
                                            case "DigitalAsset":
                                                addFromNetDigitization(assetsAfterMarriage);
                                                break;
                                            case "FinancialAsset":
                                                addFromNetFinance(assetsAfterMarriage);
                                                break;
                                            case "MotorVehicle":
                                                addFromNetCar(assetsAfterMarriage);
                                                break;
                                            case "RealEstate":
                                                addFromNetHome(assetsAfterMarriage);
                                                break;
                                        }
                                    }

                                }

                            } else {
                                T.showShort(PropertyAfterMarriageActivity.this, body.getMessage());
                            }
                        }

                    } else {
                        T.showShort(PropertyAfterMarriageActivity.this, "意愿-获取意愿详情,请求失败!");
                    }
                }, throwable -> {
                    // An UnauthorizedException sends the user to login. Other errors close this
                    // screen, so the empty rows can't replace the will's saved assets.
                    if (throwable instanceof UnauthorizedException) {
                        T.showShort(getBaseContext(), "登录已过期,请重新登录.");
                        // This branch does not call finish, so this screen remains behind the
                        // login screen.
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    } else {
                        T.showShort(PropertyAfterMarriageActivity.this, "意愿-获取意愿详情,请求失败!");
                        finish();
                    }
                });
    }

    /**
     * Builds one "other" row from a saved asset. The heir field and id go into mSuccessorIdMap, so
     * that submitting without changes maps the field back to the same id.
     */
    private void addFromNetOther(WillDetailBean.AssetsAfterMarriage asset) {
        // Inflating with a null parent means the row root's layout parameters are not applied
        // until addView places it in the container.
        RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.other_property_msg, null);
        //设置新产权的名称+1
        TextView tv_other_name = newLayout.findViewById(R.id.tv_other_name);
        // The counter is raised before the title is set, so the first loaded row is numbered 1.
        otherNameSize++;
        tv_other_name.setText("其它产权" + otherNameSize);
        //描述
        EditText et_other_address = newLayout.findViewById(R.id.et_other_address);
        // The description goes into the field that getContainerData reads back into
        // setDescription.
        et_other_address.setText(asset.getDescription());
        TextView tv_other_successor = newLayout.findViewById(R.id.tv_other_successor);
        // Only the heir's name is shown; for submission this text is just logged, and the id comes
        // from the map entry.
        tv_other_successor.setText(asset.getInheritorName());
        // Without this entry, getContainerData would find no id for the heir field and would send
        // a null inheritor.
        mSuccessorIdMap.put(tv_other_successor, asset.getInheritor());
        EditText et_other_remark = newLayout.findViewById(R.id.et_other_remark);
        // Filled from the saved remark so an unchanged row submits the same remark.
        et_other_remark.setText(asset.getRemark());
        //设置删除按钮
        TextView tv_other_property_del = newLayout.findViewById(R.id.tv_other_property_del);
        // Deleting removes the row from the container, so getContainerData no longer visits it,
        // and lowers the counter used for the next title.
        tv_other_property_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerOther.removeView(newLayout);
                otherNameSize--;
            }
        });
        // Rows are appended, so loaded rows keep the order the server returned.
        llPropertyContainerOther.addView(newLayout);
    }

    /**
     * Rebuilds one digital-asset row from a saved asset: the platform goes into the address field
     * and the account into the institution field, the same fields getContainerData reads into
     * setPlatform and setAccount. The heir's name is shown and its id is stored under the heir
     * field in mSuccessorIdMap.
     */
    private void addFromNetDigitization(WillDetailBean.AssetsAfterMarriage asset) {
        RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.digitization_property_msg, null);
        //设置新产权的名称+1
        TextView tv_digitization_name = newLayout.findViewById(R.id.tv_digitization_name);
        digitizationNameSize++;
        tv_digitization_name.setText("数字产权" + digitizationNameSize);
        //平台地址
        EditText et_digitization_address = newLayout.findViewById(R.id.et_digitization_address);
        // The platform value is kept in et_digitization_address; submission reads that field back
        // as the platform.
        et_digitization_address.setText(asset.getPlatform());
        //账户ID
        EditText et_digitization_institution = newLayout.findViewById(R.id.et_digitization_institution);
        // The account value is kept in et_digitization_institution; submission reads it back as
        // the account.
        et_digitization_institution.setText(asset.getAccount());

        TextView tv_digitization_successor = newLayout.findViewById(R.id.tv_digitization_successor);
        tv_digitization_successor.setText(asset.getInheritorName());
        // Pairs the heir field with the saved id so the id is found at submission even though only
        // the name is displayed.
        mSuccessorIdMap.put(tv_digitization_successor, asset.getInheritor());
        //备注
        EditText et_digitization_remark = newLayout.findViewById(R.id.et_digitization_remark);
        et_digitization_remark.setText(asset.getRemark());

        //设置删除按钮
        TextView tv_digitization_property_del = newLayout.findViewById(R.id.tv_digitization_property_del);
        // Delete mirrors the other row types: the view leaves the container and the digital
        // counter drops by one.
        tv_digitization_property_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerDigitization.removeView(newLayout);
                digitizationNameSize--;
            }
        });
        // Appended after any digital rows already present.
        llPropertyContainerDigitization.addView(newLayout);
    }

    /**
     * Rebuilds one financial row from a saved asset. The spinner's list starts with the saved
     * type, followed by the fixed options it doesn't equal, so the saved value is shown first and
     * not listed twice. Institution, heir name and remark are filled, and the heir id is stored in
     * mSuccessorIdMap.
     */
    private void addFromNetFinance(WillDetailBean.AssetsAfterMarriage asset) {
        RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.finance_property_msg, null);
        //设置新产权的名称+1
        TextView tv_property_name = (TextView) newLayout.findViewById(R.id.tv_property_name);
        financeNameSize++;
        tv_property_name.setText("金融产权" + financeNameSize);

        Spinner spinner = newLayout.findViewById(R.id.spinner_finance_type);
        // Example: a saved type of 证券 gives the list 证券, 银行存款, 基金; a saved 银行存款 gives 银行存款, 证券,
        // 基金.
        List<String> mList = new ArrayList<>();
        mList.add(asset.getFinancialAssetType());//本来就有的显示名称
        // Each fixed option is compared with the saved type and skipped when equal, so the list
        // has three entries whenever the saved type is one of them.
        for (String option : new String[]{"银行存款", "证券", "基金"}) {
            if (!option.equals(asset.getFinancialAssetType())) {
                mList.add(option);
            }
        }
        // setMySpinner installs the adapter and already selects position 0.
        setMySpinner(spinner, mList);
        // Position 0 holds the saved type, so an untouched row submits the same financial type.
        spinner.setSelection(0);
        EditText et_finance_institution = newLayout.findViewById(R.id.et_finance_institution);
        // The bank or institution name goes into the field that getContainerData reads into
        // setBankOrInstitution.
        et_finance_institution.setText(asset.getBankOrInstitution());
        TextView tv_finance_successor = newLayout.findViewById(R.id.tv_finance_successor);
        tv_finance_successor.setText(asset.getInheritorName());
        // Same field-to-id pairing as the other loaded rows.
        mSuccessorIdMap.put(tv_finance_successor, asset.getInheritor());
        EditText et_finance_remark = newLayout.findViewById(R.id.et_finance_remark);
        et_finance_remark.setText(asset.getRemark());

        //设置删除按钮
        TextView tv_finance_property_del = (TextView) newLayout.findViewById(R.id.tv_finance_property_del);
        tv_finance_property_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the row drops it from submission; the counter only affects later
                // titles.
                llPropertyContainerFinance.removeView(newLayout);
                financeNameSize--;
            }
        });
        llPropertyContainerFinance.addView(newLayout);
    }

    /**
     * Rebuilds one vehicle row from a saved asset, filling brand, licence plate, heir name and
     * remark, and storing the heir id under the heir field in mSuccessorIdMap.
     */
    private void addFromNetCar(WillDetailBean.AssetsAfterMarriage asset) {
        //获取布局
        RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.car_property_msg, null);
        //设置新产权的名称+1
        TextView tv_car_name = (TextView) newLayout.findViewById(R.id.tv_car_name);
        carNameSize++;
        tv_car_name.setText("机动车产权" + carNameSize);
        //品牌
        EditText et_car_name = (EditText) newLayout.findViewById(R.id.et_car_name);
        // The brand goes into et_car_name, which submission reads into setBrand.
        et_car_name.setText(asset.getBrand());
        //车牌号
        EditText et_car_plate = (EditText) newLayout.findViewById(R.id.et_car_plate);
        // The plate goes into et_car_plate, which submission reads into setLicensePlate.
        et_car_plate.setText(asset.getLicensePlate());
        //继承人

        TextView tv_car_successor = (TextView) newLayout.findViewById(R.id.tv_car_successor);
        tv_car_successor.setText(asset.getInheritorName());
        // Without this entry the car row's heir id would be missing when getContainerData looks it
        // up.
        mSuccessorIdMap.put(tv_car_successor, asset.getInheritor());
        //备注
        EditText et_car_remark = (EditText) newLayout.findViewById(R.id.et_car_remark);
        et_car_remark.setText(asset.getRemark());
        //设置删除按钮
        TextView tv_car_property_del = (TextView) newLayout.findViewById(R.id.tv_car_property_del);
        // Delete removes only this row; the other vehicle rows keep their titles.
        tv_car_property_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerCar.removeView(newLayout);
                carNameSize--;
            }
        });
        llPropertyContainerCar.addView(newLayout);
    }

    /**
     * Rebuilds one real-estate row from a saved asset with address, heir name and remark. It
     * inflates with the activity as context, as the house add button does, and stores the heir id
     * in mSuccessorIdMap.
     */
    private void addFromNetHome(WillDetailBean.AssetsAfterMarriage asset) {
        //获取布局
        RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(PropertyAfterMarriageActivity.this).inflate(R.layout.house_property_msg, null);
        //设置新房产的名称+1
        TextView tv_house_name = (TextView) newLayout.findViewById(R.id.tv_house_name);
        houseNameSize++;
        tv_house_name.setText("房屋产权" + houseNameSize);
        //地址
        EditText et_house_address = (EditText) newLayout.findViewById(R.id.et_house_address);
        // The address goes into the field that getContainerData reads into setAddress.
        et_house_address.setText(asset.getAddress());

        TextView tv_house_successor = (TextView) newLayout.findViewById(R.id.tv_house_successor);
        tv_house_successor.setText(asset.getInheritorName());
        // Keyed by the heir TextView instance, which is the same view getContainerData finds
        // inside this row.
        mSuccessorIdMap.put(tv_house_successor, asset.getInheritor());

        //备注
        EditText et_house_remark = (EditText) newLayout.findViewById(R.id.et_house_remark);
        et_house_remark.setText(asset.getRemark());

        //设置删除按钮
        TextView tv_house_property_del = (TextView) newLayout.findViewById(R.id.tv_house_property_del);
        tv_house_property_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPropertyContainerHouse.removeView(newLayout);
                houseNameSize--;
            }
        });
        // Appended so house rows appear in the order the server listed them.
        llPropertyContainerHouse.addView(newLayout);
    }

    /**
     * Reads every row of the five containers in a fixed order (house, car, finance, digital,
     * other) into one list, so entries are grouped by type and ordered by display position within
     * each type. Text fields are read as strings, the financial type as the spinner's selected
     * label, and each heir id is taken from mSuccessorIdMap by the row's heir field. The list is
     * then sent to SignActivity with the incoming pass-through extras.
     */
    private void getContainerData() {
        //最外层的实体bean
        ConnectionBean bean = new ConnectionBean();
        //构建集合
        List<ConnectionBean.AssetsAfterMarriage> assetsAfterMarriage = new ArrayList<>();

        //获取层中的数据-房产
        int childCountHouse = llPropertyContainerHouse.getChildCount();
        // getChildAt walks the rows top to bottom, so the list follows the on-screen order.
        for (int i = 0; i < childCountHouse; i++) {
            //构建默认数据
            ConnectionBean.AssetsAfterMarriage connectionHouseBean = new ConnectionBean.AssetsAfterMarriage();
            //获取每个不动产的子view
            View houseView = llPropertyContainerHouse.getChildAt(i);
            //地址
            String address = ((EditText) houseView.findViewById(R.id.et_house_address)).getText().toString();
            // The logged values are not used further; only the bean fields below are submitted.
            HouLogUtils.e("不动产地址= " + address);
            //联系人
            String connectionPerson = ((TextView) houseView.findViewById(R.id.tv_house_successor)).getText().toString();
            // The id is looked up by the heir field, so it depends on mSuccessorIdMap having
            // been filled either by the contact dialog or by a loaded asset.
            String connectionPersonId = mSuccessorIdMap.get(houseView.findViewById(R.id.tv_house_successor));
            HouLogUtils.e("联系人= " + connectionPerson);
            HouLogUtils.e("联系人 id = " + connectionPersonId);
            //备注
            String remark = ((EditText) houseView.findViewById(R.id.et_house_remark)).getText().toString();
            HouLogUtils.e("房产备注= " + remark);
            //给实体bean赋值-
            connectionHouseBean.setInheritor(connectionPersonId);
            connectionHouseBean.setAddress(address);
            // This literal must match the "RealEstate" case in getDetailFromNet so a saved house
            // row can be loaded again.
            connectionHouseBean.setAssetType("RealEstate");
            connectionHouseBean.setRemark(remark);

            //存储到集合中
            assetsAfterMarriage.add(connectionHouseBean);
        }


        //获取层中的数据-机动车
        int childCountCar = llPropertyContainerCar.getChildCount();
        // Vehicle rows follow all house rows in the submitted list.
        for (int i = 0; i < childCountCar; i++) {
            //构建默认数据
            ConnectionBean.AssetsAfterMarriage connectionCarBean = new ConnectionBean.AssetsAfterMarriage();
            //获取每个机动车的子view
            View carView = llPropertyContainerCar.getChildAt(i);

            //品牌
            String carBrand = ((EditText) carView.findViewById(R.id.et_car_name)).getText().toString();
            HouLogUtils.e("车牌= " + carBrand);
            //车牌号
            String plateNum = ((EditText) carView.findViewById(R.id.et_car_plate)).getText().toString();
            HouLogUtils.e("车牌号= " + plateNum);
            //备注
            String remark = ((EditText) carView.findViewById(R.id.et_car_remark)).getText().toString();
            HouLogUtils.e("车辆备注= " + remark);
            //联系人
            String connectionPerson = ((TextView) carView.findViewById(R.id.tv_car_successor)).getText().toString();
            // Looks up the id by the heir view itself, so the row keeps the id chosen for it even
            // when two contacts share a name.
            String connectionPersonId = mSuccessorIdMap.get(carView.findViewById(R.id.tv_car_successor));
            HouLogUtils.e("car联系人= " + connectionPerson);
            HouLogUtils.e("car联系人 id = " + connectionPersonId);
            //给实体bean赋值
            connectionCarBean.setAssetType("MotorVehicle");
            connectionCarBean.setRemark(remark);
            connectionCarBean.setInheritor(connectionPersonId);
            connectionCarBean.setBrand(carBrand);
            connectionCarBean.setLicensePlate(plateNum);

            //存储到集合中
            assetsAfterMarriage.add(connectionCarBean);
        }


        //获取层中的数据-金融资产
        int childCountFinance = llPropertyContainerFinance.getChildCount();
        // Financial rows come third in the submitted list.
        for (int i = 0; i < childCountFinance; i++) {
            //构建默认数据
            ConnectionBean.AssetsAfterMarriage connectionFinanceBean = new ConnectionBean.AssetsAfterMarriage();
            //获取每个金融资产的子view
            View financeView = llPropertyContainerFinance.getChildAt(i);
            //选择类型
            String type = ((Spinner) financeView.findViewById(R.id.spinner_finance_type)).getSelectedItem().toString();
            HouLogUtils.e("金融资产类型 type= " + type);
            //金融机构/券商/基金公司
            String institution = ((EditText) financeView.findViewById(R.id.et_finance_institution)).getText().toString();

            //联系人
            String connectionPerson = ((TextView) financeView.findViewById(R.id.tv_finance_successor)).getText().toString();
            String connectionPersonId = mSuccessorIdMap.get(financeView.findViewById(R.id.tv_finance_successor));
            HouLogUtils.e("金融 联系人= " + connectionPerson);
            HouLogUtils.e("金融 联系人 id = " + connectionPersonId);
            //备注
            String remark = ((EditText) financeView.findViewById(R.id.et_finance_remark)).getText().toString();

            //给实体bean赋值
            connectionFinanceBean.setAssetType("FinancialAsset");
            connectionFinanceBean.setFinancialAssetType(type);
            connectionFinanceBean.setBankOrInstitution(institution);
            connectionFinanceBean.setInheritor(connectionPersonId);
            connectionFinanceBean.setRemark(remark);
            //存储到集合中
            assetsAfterMarriage.add(connectionFinanceBean);
        }

        //获取层中的数据-数字化产权
        int childCountDigitization = llPropertyContainerDigitization.getChildCount();
        // Digital rows come fourth in the submitted list.
        for (int i = 0; i < childCountDigitization; i++) {
            //获取每个数字产权的子view
            View digitizationView = llPropertyContainerDigitization.getChildAt(i);
            //构建默认数据
            ConnectionBean.AssetsAfterMarriage connectionDigitizationBean = new ConnectionBean.AssetsAfterMarriage();
            // In this row the address field holds the platform, which is why it is passed to
            // setPlatform below.
            String address = ((EditText) digitizationView.findViewById(R.id.et_digitization_address)).getText().toString();
            //账户
            String institution = ((EditText) digitizationView.findViewById(R.id.et_digitization_institution)).getText().toString();
            //备注
            String digitizationRemark = ((EditText) digitizationView.findViewById(R.id.et_digitization_remark)).getText().toString();

            //联系人
            String connectionPerson = ((TextView) digitizationView.findViewById(R.id.tv_digitization_successor)).getText().toString();
            String connectionPersonId = mSuccessorIdMap.get(digitizationView.findViewById(R.id.tv_digitization_successor));
            HouLogUtils.e("数字化 联系人= " + connectionPerson);
            HouLogUtils.e("数字化 联系人 id = " + connectionPersonId);

            //给实体bean赋值
            connectionDigitizationBean.setAssetType("DigitalAsset");
            connectionDigitizationBean.setPlatform(address);
            connectionDigitizationBean.setAccount(institution);
            connectionDigitizationBean.setInheritor(connectionPersonId);
            connectionDigitizationBean.setRemark(digitizationRemark);
            //存储到集合中
            assetsAfterMarriage.add(connectionDigitizationBean);
        }

        //获取层中的数据-其它产权
        int childCountOther = llPropertyContainerOther.getChildCount();
        // Other rows are appended last.
        for (int i = 0; i < childCountOther; i++) {
            //获取每个其它产权的子view
            View otherView = llPropertyContainerOther.getChildAt(i);
            //构建默认数据
            ConnectionBean.AssetsAfterMarriage connectionOtherBean = new ConnectionBean.AssetsAfterMarriage();
            // In this row the address field holds the free-text description, which is passed to
            // setDescription.
            String address = ((EditText) otherView.findViewById(R.id.et_other_address)).getText().toString();
            //备注
            String otherRemark = ((EditText) otherView.findViewById(R.id.et_other_remark)).getText().toString();

            //联系人
            String connectionPerson = ((TextView) otherView.findViewById(R.id.tv_other_successor)).getText().toString();
            String connectionPersonId = mSuccessorIdMap.get(otherView.findViewById(R.id.tv_other_successor));
            HouLogUtils.e("其它 联系人= " + connectionPerson);
            HouLogUtils.e("其它 联系人 id = " + connectionPersonId);

            //给实体bean赋值
            connectionOtherBean.setAssetType("OtherAsset");
            connectionOtherBean.setDescription(address);
            connectionOtherBean.setInheritor(connectionPersonId);
            connectionOtherBean.setRemark(otherRemark);
            //存储到集合中
            assetsAfterMarriage.add(connectionOtherBean);
        }


        //setassetsaftermarriage装入集合
        bean.setAssetsAfterMarriage(assetsAfterMarriage);
        // The JSON is built only for the log line; the intent carries the list itself.
        String gsonConnection = new Gson().toJson(bean);
        HouLogUtils.e("marriageArrayListJson = " + gsonConnection);

        //标题名
        String titleName = getIntent().getStringExtra("titleName");
        //传入的assetslist
        ArrayList assetsArrayList = getIntent().getParcelableArrayListExtra("assetsList");

        // Every extra below is needed by SignActivity; assetsList, titleName and willId are copied
        // from this screen's own intent.
        Intent intent = new Intent(this, SignActivity.class);
        // The assetsList received by this screen is passed on as it came.
        intent.putParcelableArrayListExtra("assetsList", assetsArrayList);
        // The cast holds because the list was created as an ArrayList; for the extra to be
        // written, ConnectionBean.AssetsAfterMarriage must be Parcelable.
        intent.putParcelableArrayListExtra("marriageArrayList", (ArrayList) assetsAfterMarriage);
        intent.putExtra("titleName", titleName);
        intent.putExtra("type", mType);
        // The will id forwarded here comes from the incoming intent, not from the lastWillId value
        // that getDetailFromNet reads.
        intent.putExtra("willId",getIntent().getStringExtra("willId"));
        // Started for a result so a RESULT_OK reply from signing can close this screen as well.
        startActivityForResult(intent, START_RESULT);
    }

    /**
     * 显示联系人列表的dialog
     */
    private void showAddContactDialog(List<ContactListBean.ContactsBean> list, TextView view) {

        // Shows a bottom dialog with an add-contact button and, when a list is given, a contact
        // list. Choosing a contact writes its id into mSuccessorIdMap under the given heir field,
        // shows its name in that field and dismisses the dialog. A null list gives a dialog with
        // the add button only.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_contact, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        //点击添加联系人 ,跳转页面
        Button btn_add_new_connection = dialogView.findViewById(R.id.btn_add_new_connection);
        // The new-contact screen is started without a request code and nothing is read back, so
        // the new contact appears only when the heir field is tapped again and the list is fetched
        // anew.
        btn_add_new_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog does not stay on screen behind the new-contact
                // screen.
                dialog.dismiss();
                startActivity(new Intent(PropertyAfterMarriageActivity.this, AddNewConnectionActivity.class));
            }
        });

        //dialog出现的位置
        Window window = dialog.getWindow();
        // getWindow can return null, so gravity and animation are set only when a window exists.
        if (window != null) {
            //从底部出现
            window.setGravity(Gravity.BOTTOM);
            //添加动画
            window.setWindowAnimations(R.style.BottomDialogAnimation);
        }

        // The recycler is made visible and filled only when a list is given.
        if (list != null) {
            RecyclerView recyclerView_choice_contact_person = dialogView.findViewById(R.id.recyclerView_choice_contact_person);
            recyclerView_choice_contact_person.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView_choice_contact_person.setLayoutManager(layoutManager);
            ContactAdapter contactAdapter = new ContactAdapter(this, list);
            recyclerView_choice_contact_person.setAdapter(contactAdapter);
            // The listener receives the contact's id and display name; the id goes into the map
            // and the name into the field.
            contactAdapter.setClickListener((itemView, id, certName) -> {
                //直接根据联系人文本框和编号添加到一个map集合
                mSuccessorIdMap.put(view, id);
                HouLogUtils.e("certName = " + certName);
                HouLogUtils.e("certName id = " + id);
                view.setText(certName);
                dialog.dismiss();
            });

        }

        // Shown after the list is set up so the contacts are present when the dialog opens.
        dialog.show();
    }

    /**
     * Fetches the contact list each time an heir field is tapped and then opens the contact dialog
     * for that field. The subscription goes into mSubscriptions so onDestroy cancels it. A success
     * with totalCount 0 opens the dialog with the add button only, any other success passes the
     * contacts, and a failing code still opens that add-only dialog. A null body or null data
     * opens no dialog.
     */
    private void getContactFromNet(View view) {
        //进行获取联系人列表接口的调用
        String token = (String) SPUtils.get(this, "accessToken", "");
        token = "Bearer " + token;
        // The request runs on the io scheduler and the result is handled on the main thread, since
        // the handler shows a dialog.
        mSubscriptions.add(ApiClient2.getApiStores(this).getContact(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    if (body != null) {
                        String message = body.getMessage();
                        if (message != null) {
                            if (0 == body.getCode() && "success".equals(message)) {
                                ContactListBean data = body.getData();
                                if (data != null) {
                                    List<ContactListBean.ContactsBean> contacts = data.getContacts();
                                    // The decision rests on totalCount, not on the list's size, so
                                    // a nonzero count passes whatever list the response holds.
                                    if (data.getTotalCount() == 0) {
                                        //没有联系人，显示只带添加按钮的dialog
                                        showAddContactDialog(null, (TextView) view);
                                    } else {
                                        //显示联系人列表
                                        showAddContactDialog(contacts, (TextView) view);
                                    }

                                }
                            } else {
                                T.showShort(this, message);
                                // The dialog still opens so the user can add a new contact even
                                // when the list request reports an error.
                                showAddContactDialog(null, (TextView) view);
                            }
                        }

                    } else {
                        T.showShort(this, "获取联系人列表接口,请求失败!");
                    }
                }, throwable -> {

                    // An expired login sends the user to the login screen; other errors show a
                    // message and open no dialog.
                    if (throwable instanceof UnauthorizedException) {
                        T.showShort(getBaseContext(), "登录已过期,请重新登录.");
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    } else {
                        T.showShort(this, "获取联系人列表接口,请求失败!");
                    }
                }));


    }

    /**
     * Wires the back row, the submit button and the five add buttons. Each add button inflates a
     * blank row, numbers its title with the type's counter, and gives it a delete action and an
     * heir field that opens the contact dialog.
     */
    private void initClick() {
        rl_real_name_back_marry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without submitting; rows that were entered are discarded with the screen.
                finish();
            }
        });
        btnProperty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission reads the current rows, so any rows deleted before this point are
                // left out.
                getContainerData();
            }
        });
        // Adds a blank house row; its heir field has no id until a contact is chosen in the
        // dialog.
        btnHouseAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取布局
                RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(PropertyAfterMarriageActivity.this).inflate(R.layout.house_property_msg, null);
                //设置新房产的名称+1
                TextView tv_house_name = (TextView) newLayout.findViewById(R.id.tv_house_name);
                houseNameSize++;
                tv_house_name.setText("房屋产权" + houseNameSize);
                //继承人
                TextView tv_house_successor = (TextView) newLayout.findViewById(R.id.tv_house_successor);
                //设置点击
                tv_house_successor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the tapped heir TextView, so the chosen contact is stored under
                        // this row's own field.
                        getContactFromNet(v);
                    }
                });
                //设置删除按钮
                TextView tv_house_property_del = (TextView) newLayout.findViewById(R.id.tv_house_property_del);
                tv_house_property_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerHouse.removeView(newLayout);
                        // Lowers the counter so the next new row's number reflects how many house
                        // rows remain.
                        houseNameSize--;
                    }
                });
                // New rows are appended below the existing ones, including loaded rows.
                llPropertyContainerHouse.addView(newLayout);
            }
        });
        // Adds a blank vehicle row with the same numbering, heir-picking and delete behaviour as
        // the house row.
        btnCarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取布局
                RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.car_property_msg, null);
                //设置新产权的名称+1
                TextView tv_car_name = (TextView) newLayout.findViewById(R.id.tv_car_name);
                carNameSize++;
                tv_car_name.setText("机动车产权" + carNameSize);
                //继承人
                TextView tv_car_successor = (TextView) newLayout.findViewById(R.id.tv_car_successor);
                //设置点击
                tv_car_successor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContactFromNet(v);
                    }
                });

                //设置删除按钮
                TextView tv_car_property_del = (TextView) newLayout.findViewById(R.id.tv_car_property_del);
                tv_car_property_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerCar.removeView(newLayout);
                        carNameSize--;
                    }
                });
                llPropertyContainerCar.addView(newLayout);
            }
        });

        // Adds a blank financial row whose spinner lists the three fixed options in their default
        // order.
        btnFinanceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取布局
                RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.finance_property_msg, null);
                //设置新产权的名称+1
                TextView tv_property_name = (TextView) newLayout.findViewById(R.id.tv_property_name);
                financeNameSize++;
                tv_property_name.setText("金融产权" + financeNameSize);
                //设置新产权的类型
                Spinner spinner = newLayout.findViewById(R.id.spinner_finance_type);
                List<String> mList = new ArrayList<>();
                // With no saved type, the first option is the default selection that setMySpinner
                // makes.
                mList.add("银行存款");
                mList.add("证券");
                mList.add("基金");
                setMySpinner(spinner, mList);
                //设置新产权的联系人
                TextView tv_finance_successor = newLayout.findViewById(R.id.tv_finance_successor);
                //设置点击
                tv_finance_successor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContactFromNet(v);
                    }
                });
                //设置删除按钮
                TextView tv_finance_property_del = (TextView) newLayout.findViewById(R.id.tv_finance_property_del);
                tv_finance_property_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerFinance.removeView(newLayout);
                        financeNameSize--;
                    }
                });
                llPropertyContainerFinance.addView(newLayout);

            }
        });
        // Adds a blank digital row; platform and account are typed by the user into the address
        // and institution fields.
        btnDigitizationAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取布局
                RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.digitization_property_msg, null);
                //设置新产权的名称+1
                TextView tv_digitization_name = (TextView) newLayout.findViewById(R.id.tv_digitization_name);
                digitizationNameSize++;
                tv_digitization_name.setText("数字产权" + digitizationNameSize);

                //继承人
                TextView tv_digitization_successor = (TextView) newLayout.findViewById(R.id.tv_digitization_successor);
                //设置点击
                tv_digitization_successor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContactFromNet(v);
                    }
                });

                //设置删除按钮
                TextView tv_digitization_property_del = (TextView) newLayout.findViewById(R.id.tv_digitization_property_del);
                tv_digitization_property_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerDigitization.removeView(newLayout);
                        digitizationNameSize--;
                    }
                });
                llPropertyContainerDigitization.addView(newLayout);

            }
        });

        // Adds a blank other row; the description is typed into its address field.
        btnOtherAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取布局
                RelativeLayout newLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.other_property_msg, null);
                //设置新产权的名称+1
                TextView tv_other_name = (TextView) newLayout.findViewById(R.id.tv_other_name);
                otherNameSize++;
                tv_other_name.setText("其它产权" + otherNameSize);

                //继承人
                TextView tv_other_successor = (TextView) newLayout.findViewById(R.id.tv_other_successor);
                //设置点击
                tv_other_successor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContactFromNet(v);
                    }
                });

                //设置删除按钮
                TextView tv_other_property_del = (TextView) newLayout.findViewById(R.id.tv_other_property_del);
                tv_other_property_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPropertyContainerOther.removeView(newLayout);
                        otherNameSize--;
                    }
                });
                llPropertyContainerOther.addView(newLayout);

            }
        });
    }

    /**
     * Installs an ArrayAdapter over mList, using the platform item layout for the closed spinner
     * and a custom layout for the dropdown, then selects the first entry. The selection listener
     * rewrites the closed spinner's text with the label at the chosen position.
     */
    private void setMySpinner(Spinner spinner, List<String> mList) {
        ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mList);
        sp_adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spinner.setAdapter(sp_adapter);//添加数据源
        /**
         * 设置spinner监听
         */
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                TextView tvspinner = (TextView) view;
                // position indexes mList directly, so the text shown matches the adapter entry
                // that getSelectedItem returns at submission.
                tvspinner.setText(mList.get(position));//position：第几项  这里就是对应了第几项
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selecting position 0 here means getSelectedItem is never empty for a new row, even if
        // the user never opens the spinner.
        spinner.setSelection(0, true);
    }

    /**
     * 控件的初始化
     */
    private void initView() {
        // Binds every container and button used elsewhere; this must run before initClick sets
        // listeners and before any loaded row is added to a container.
        llPropertyContainerHouse = (LinearLayout) findViewById(R.id.ll_property_container_house);
        llPropertyContainerCar = (LinearLayout) findViewById(R.id.ll_property_container_car);
        llPropertyContainerFinance = (LinearLayout) findViewById(R.id.ll_property_container_finance);
        llPropertyContainerDigitization = (LinearLayout) findViewById(R.id.ll_property_container_digitization);
        llPropertyContainerOther = (LinearLayout) findViewById(R.id.ll_property_container_other);
        rl_real_name_back_marry = findViewById(R.id.rl_real_name_back_marry);
        btnHouseAdd = (Button) findViewById(R.id.btn_house_add);
        btnCarAdd = (Button) findViewById(R.id.btn_car_add);
        btnFinanceAdd = (Button) findViewById(R.id.btn_finance_add);
        btnDigitizationAdd = (Button) findViewById(R.id.btn_digitization_add);
        btnOtherAdd = (Button) findViewById(R.id.btn_other_add);
        btnProperty = (Button) findViewById(R.id.btn_property);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending contact requests so their handlers do not open a dialog after the screen
        // is gone.
        mSubscriptions.unsubscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the signing request closes this screen; any other result
        // leaves the rows in place for further edits.
        if (requestCode == START_RESULT && resultCode == RESULT_OK) {
            // Passes RESULT_OK on to the screen that started this one.
            setResult(RESULT_OK);
            finish();
        }
    }
}
