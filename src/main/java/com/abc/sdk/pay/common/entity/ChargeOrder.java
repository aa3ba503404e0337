package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.BaseResult;

/**
 * The carrier-billing order reply (doYysCharge): the status block only.
 */
public class ChargeOrder extends BaseResult {
}
