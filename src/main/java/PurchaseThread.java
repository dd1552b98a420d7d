// 激活线程：在线程中完成激活请求，流程与SplashScreen.pay()同步分支一致
final class PurchaseThread extends Thread {

    public void run() {
        try {
            SplashScreen.setBusy(true);
            SplashScreen.setMessage("请稍等游戏激活中...");
            // Stores the activation answer first. The fixed five-second sleep comes before the
            // outcome is decided.
            SplashScreen.setStatusOK(SplashScreen.requestActivation());
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
            }
            // A free voucher counts as success even when the request failed. setStatusOK returns
            // the stored value.
            boolean ok = SplashScreen.setStatusOK(SplashScreen.isStatusOK()
                    || SplashScreen.isFreeVoucher());
            SplashScreen.setBusy(false);
            // The button flag is set only when activation failed.
            SplashScreen.setBtnFlag(!ok);
            // The voucher branch shows the already-bought message instead of the success one.
            if (SplashScreen.isFreeVoucher()) {
                SplashScreen.setMessage(SplashScreen.getHadBuyMessage());
                SplashScreen.isLogin = true;
                SplashScreen.storeRecord();
            } else if (ok) {
                SplashScreen.isLogin = true;
                SplashScreen.storeRecord();
                SplashScreen.setMessage(SplashScreen.getBuyOkMessage());
            } else {
                SplashScreen.setMessage(SplashScreen.getBuyFailMessage());
            }
            // Runs after every outcome branch.
            SplashScreen.clearStartPurchase(false);
        } catch (Exception e) {
        }
    }
}
