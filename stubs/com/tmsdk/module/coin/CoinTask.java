// Stand-in (com.tmsdk coin service): one coin task order.
package com.tmsdk.module.coin;

public class CoinTask {
    public String order_id;
    public int task_type;
    public int coin_num;

    @Override
    public String toString() {
        return "CoinTask{order_id=" + order_id + ", task_type=" + task_type + ", coin_num=" + coin_num + "}";
    }
}
