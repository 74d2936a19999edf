/*
 * Builds the request form of a will's assets. Entries are filled through setters, and SignActivity
 * reads them back from intent extras as parcelable lists before serialising them with Gson. Each
 * entry writes its eleven strings to a Parcel and reads them back in the same order. The
 * after-marriage subclass reuses that logic through super(in). ConnectionBean itself only holds
 * the two lists and has no getters.
 */
package com.jalvolia.zhengju.cloud.customer.property.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 意愿中的财产 as sent to the server: assets and assetsAfterMarriage (婚后财产). Each entry is
 * Parcelable, so the lists travel between the property and sign screens as intent extras.
 */
public class ConnectionBean {

    private List<Assets> assets;
    private List<AssetsAfterMarriage> assetsAfterMarriage;

    public void setAssets(List<Assets> assets) {
        this.assets = assets;
    }

    public void setAssetsAfterMarriage(List<AssetsAfterMarriage> assetsAfterMarriage) {
        this.assetsAfterMarriage = assetsAfterMarriage;
    }

    /**
     * assetType: RealEstate, MotorVehicle, FinancialAsset, DigitalAsset or OtherAsset.
     */
    public static class Assets implements Parcelable {

        private String assetType;//资产类型
        private String address;//不动产地址
        private String brand;//机动车品牌
        private String licensePlate;//车牌号
        private String financialAssetType;//金融资产类型
        private String bankOrInstitution;//金融机构
        private String platform;//数字资产平台
        private String account;//数字资产账号
        private String description;//其它资产描述
        private String inheritor;//继承人id
        /**
         * Unlike the detail bean there is no inheritor name; only the id is carried.
         */
        private String remark;//备注

        public Assets() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; adding or moving a
         * field in one place but not the other shifts every later value into the wrong field.
         */
        protected Assets(Parcel in) {
            assetType = in.readString();
            address = in.readString();
            brand = in.readString();
            licensePlate = in.readString();
            financialAssetType = in.readString();
            bankOrInstitution = in.readString();
            platform = in.readString();
            account = in.readString();
            description = in.readString();
            inheritor = in.readString();
            remark = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null string is written and read back as null, so empty asset fields survive the
            // round trip.
            dest.writeString(assetType);
            dest.writeString(address);
            dest.writeString(brand);
            dest.writeString(licensePlate);
            dest.writeString(financialAssetType);
            dest.writeString(bankOrInstitution);
            dest.writeString(platform);
            dest.writeString(account);
            dest.writeString(description);
            dest.writeString(inheritor);
            dest.writeString(remark);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flags value is 0.
            return 0;
        }

        /**
         * Android looks up this field by name to rebuild entries when the list is read from an
         * intent.
         */
        public static final Creator<Assets> CREATOR = new Creator<Assets>() {
            @Override
            public Assets createFromParcel(Parcel in) {
                return new Assets(in);
            }

            @Override
            public Assets[] newArray(int size) {
                return new Assets[size];
            }
        };

        public void setAssetType(String assetType) {
            this.assetType = assetType;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setLicensePlate(String licensePlate) {
            this.licensePlate = licensePlate;
        }

        public void setFinancialAssetType(String financialAssetType) {
            this.financialAssetType = financialAssetType;
        }

        public void setBankOrInstitution(String bankOrInstitution) {
            this.bankOrInstitution = bankOrInstitution;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setInheritor(String inheritor) {
            this.inheritor = inheritor;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * 婚后财产, same fields as Assets.
     */
    public static class AssetsAfterMarriage extends Assets {

        public AssetsAfterMarriage() {
        }

        /**
         * Delegates to the parent constructor, so the parcel layout is the same as Assets and
         * writeToParcel is inherited unchanged.
         */
        protected AssetsAfterMarriage(Parcel in) {
            super(in);
        }

        /**
         * When rebuilding each entry, Android reads the CREATOR of the class recorded for it; this
         * one makes after-marriage entries come back as AssetsAfterMarriage rather than Assets.
         */
        public static final Creator<AssetsAfterMarriage> CREATOR = new Creator<AssetsAfterMarriage>() {
            @Override
            public AssetsAfterMarriage createFromParcel(Parcel in) {
                return new AssetsAfterMarriage(in);
            }

            @Override
            public AssetsAfterMarriage[] newArray(int size) {
                return new AssetsAfterMarriage[size];
            }
        };
    }
}
