/*
 * Reuses the USB host test flow with the storage type set to PCIE.
 */
package com.SyreRix;

public class M2TestActivity extends UsbHostTestActivity{
    @Override
    protected void preData() {
        mStorageType = STORAGE_TYPE.PCIE;
    }
}
