/*
 * Stand-in backend (test and launcher use only): the texts its replies carry for the app to show,
 * in the language the request names (X-App-Lang, else Accept-Language): Chinese, English or
 * Russian, Chinese when none. Each text is keyed by its Chinese wording.
 */
package stubs.server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Texts {
    /** Chinese text: {English, Russian}. */
    private static final Map<String, String[]> TEXTS = new HashMap<>();

    private Texts() {
    }

    private static void put(String zh, String en, String ru) {
        TEXTS.put(zh, new String[]{en, ru});
    }

    static {
        // The app tells an expired login by its words ("login expired", "сеанс истёк").
        put("登录已过期，请重新登录", "Login expired, please sign in again", "Сеанс истёк, войдите снова");
        put("账号不存在", "This account does not exist", "Такого аккаунта нет");
        put("用户不存在", "This user does not exist", "Такого пользователя нет");
        put("账号或密码错误", "Wrong account or password", "Неверный аккаунт или пароль");
        put("密码错误", "Wrong password", "Неверный пароль");
        put("验证码错误或已过期", "The verification code is wrong or has expired", "Код подтверждения неверен или истёк");
        put("未绑定邮箱", "No e-mail address is linked to this account", "К аккаунту не привязана электронная почта");
        put("邮箱格式不正确", "Invalid e-mail address", "Неверный адрес электронной почты");
        put("手机号格式不正确", "Invalid phone number", "Неверный номер телефона");
        put("该账号已注册，请直接登录", "This account is already registered, please sign in", "Этот аккаунт уже зарегистрирован, войдите в него");
        // "请输入原密码" stays as it is: the set-password screen turns to its change mode on the words
        // "原密码" and then shows its own text instead.
        put("原密码错误", "The current password is wrong", "Текущий пароль неверен");
        put("密码长度需为6-20位", "The password must be 6 to 20 characters long", "Пароль должен содержать от 6 до 20 символов");
        put("没有发布的版本", "No version has been released", "Нет выпущенной версии");
        put("用户%s", "User %s", "Пользователь %s");
        put("用户", "User", "Пользователь");
        put("音频不存在", "This audio does not exist", "Такого аудио нет");
        put("无权修改该音频", "You may not change this audio", "Вы не можете изменять это аудио");
        put("缺少设备", "No device given", "Не указано устройство");
        put("没有素材", "No materials given", "Не указаны материалы");
        put("素材不存在: %s", "Material not found: %s", "Материал не найден: %s");
        put("没有文件", "No file given", "Файл не передан");
        put("缺少视频", "No video given", "Не указано видео");
        put("视频不存在", "This video does not exist", "Такого видео нет");
        put("评论内容不能为空", "The comment cannot be empty", "Комментарий не может быть пустым");
        put("无法关注该用户", "You cannot follow this user", "На этого пользователя нельзя подписаться");
        put("记录不存在", "This record does not exist", "Такой записи нет");
        put("赞了你的作品", "liked your video", "оценил(а) ваше видео");
        put("收藏了你的作品", "added your video to favourites", "добавил(а) ваше видео в избранное");
        put("评论了你的作品", "commented on your video", "прокомментировал(а) ваше видео");
        put("关注了你", "followed you", "подписался(-ась) на вас");
        put("开启通知", "Turn on notifications", "Включите уведомления");
        put("开启通知后可以及时收到消息提醒", "Turn on notifications to hear of new messages at once", "Включите уведомления, чтобы сразу узнавать о новых сообщениях");
        put("子程序不存在", "This program does not exist", "Такой программы нет");
        put("请填写完整的收货信息", "Please fill in all the delivery details", "Заполните все данные доставки");
        put("请填写问题描述", "Please describe the problem", "Опишите проблему");
        put("待处理", "Pending", "Ожидает обработки");
        put("已有审核中的申请", "An application is already under review", "Заявка уже на рассмотрении");
        put("请填写企业名称", "Please enter the company name", "Введите название компании");
        put("该申请无法撤销", "This application cannot be withdrawn", "Эту заявку нельзя отозвать");
        put("企业认证", "Enterprise verification", "Проверка компании");
        put("企业认证申请", "Enterprise verification application", "Заявка на проверку компании");
        put("奖励数值不正确", "Invalid reward amount", "Неверный размер награды");
        put("请输入内容", "Please enter a message", "Введите сообщение");
        put("请填写商品名称和链接", "Please enter the product name and link", "Введите название товара и ссылку");
        put("充值金额不正确", "Invalid recharge amount", "Неверная сумма пополнения");
        put("待支付", "Payment pending", "Ожидается оплата");
        put("成功", "Successful", "Успешно");
        put("已过期", "Expired", "Срок истёк");
        put("已取消", "Cancelled", "Отменено");
        put("支付未完成", "Payment not completed", "Оплата не завершена");
        put("该充值单无法取消", "This recharge order cannot be cancelled", "Этот заказ на пополнение нельзя отменить");
        put("充值单不存在", "This recharge order does not exist", "Такого заказа на пополнение нет");
        put("兑换码不存在", "This redeem code does not exist", "Такого кода активации нет");
        put("兑换码已使用", "This redeem code has already been used", "Этот код активации уже использован");
        put("兑换码", "Redeem code", "Код активации");
        put("兑换成功", "Code redeemed", "Код активирован");
        put("兑换码 %s 已到账 %s 谷粒", "Redeem code %s: %s grains credited", "Код активации %s: зачислено зёрен: %s");
        put("谷粒余额不足", "Not enough grains", "Недостаточно зёрен");
        put("会员未开通", "The membership is not active", "Подписка не активна");
        put("会员已开通", "The membership is already active", "Подписка уже активна");
        put("企业会员", "Enterprise membership", "Корпоративная подписка");
        put("企业会员开通", "Enterprise membership started", "Оформление корпоративной подписки");
        put("企业会员续费", "Enterprise membership renewed", "Продление корпоративной подписки");
    }

    /** The language a request names: its X-App-Lang header, else its Accept-Language; zh when none. */
    static String lang(String appLang, String acceptLanguage) {
        String l = (appLang != null && !appLang.trim().isEmpty() ? appLang : acceptLanguage == null ? "" : acceptLanguage).trim().toLowerCase(Locale.ROOT);
        return l.startsWith("en") ? "en" : l.startsWith("ru") ? "ru" : "zh";
    }

    /** The text in that language with its %s filled in; a text not in the table stays as it is. */
    static String say(String lang, String zh, Object... args) {
        String[] t = TEXTS.get(zh);
        String text = t == null || !"en".equals(lang) && !"ru".equals(lang) ? zh : t["en".equals(lang) ? 0 : 1];
        return args.length == 0 ? text : String.format(text, args);
    }
}
