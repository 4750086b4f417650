package com.drateto.securities.object;

public class AccountMenuHelper {
}
