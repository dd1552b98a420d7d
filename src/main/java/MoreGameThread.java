// 更多游戏线程：在线程中打开更多游戏地址
final class MoreGameThread extends Thread {

    public void run() {
        try {
            // Failures of platformRequest are printed and otherwise ignored.
            SplashScreen.getMidlet().platformRequest(SplashScreen.getGameUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
