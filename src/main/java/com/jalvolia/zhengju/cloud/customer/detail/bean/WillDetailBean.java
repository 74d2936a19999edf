/*
 * Read-only holder for one will's details: the preview and letter addresses plus two asset lists,
 * the second for property acquired after marriage. Both lists share one field set, since
 * AssetsAfterMarriage adds nothing to AssetsBean. Which fields hold values depends on assetType,
 * and no code here checks that.
 */
package com.jalvolia.zhengju.cloud.customer.detail.bean;

import java.util.List;

public class WillDetailBean {

    private String previewUrl;//意愿预览地址
    private String letterUrl;//保管函地址
    private List<AssetsBean> assets;//财产
    private List<AssetsAfterMarriage> assetsAfterMarriage;//婚后财产

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getLetterUrl() {
        return letterUrl;
    }

    public List<AssetsBean> getAssets() {
        return assets;
    }

    public List<AssetsAfterMarriage> getAssetsAfterMarriage() {
        return assetsAfterMarriage;
    }

    /**
     * assetType: RealEstate, MotorVehicle, FinancialAsset, DigitalAsset or OtherAsset; each type
     * fills its own fields.
     */
    public static class AssetsBean {

        /**
         * A plain string, not an enum, so an unknown type is kept as is and every getter still
         * works whatever the type.
         */
        private String assetType;//资产类型
        private String address;//不动产地址
        private String brand;//机动车品牌
        private String licensePlate;//车牌号
        private String financialAssetType;//金融资产类型
        private String bankOrInstitution;//金融机构
        private String platform;//数字资产平台
        private String account;//数字资产账号
        private String description;//其它资产描述
        /**
         * The id and the display name come as separate fields, so showing an inheritor needs no
         * lookup in the contact list.
         */
        private String inheritor;//继承人id
        private String inheritorName;//继承人姓名
        private String remark;//备注

        public String getAssetType() {
            return assetType;
        }

        public String getAddress() {
            return address;
        }

        public String getBrand() {
            return brand;
        }

        public String getLicensePlate() {
            return licensePlate;
        }

        public String getFinancialAssetType() {
            return financialAssetType;
        }

        public String getBankOrInstitution() {
            return bankOrInstitution;
        }

        public String getPlatform() {
            return platform;
        }

        public String getAccount() {
            return account;
        }

        public String getDescription() {
            return description;
        }

        public String getInheritor() {
            return inheritor;
        }

        public String getInheritorName() {
            return inheritorName;
        }

        public String getRemark() {
            return remark;
        }
    }

    /**
     * 婚后财产, same fields as AssetsBean.
     */
    public static class AssetsAfterMarriage extends AssetsBean {
    }
}
