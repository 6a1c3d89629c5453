package com.syratec.inf.interfaces;

/**
 * Interaction flag numbers
 *
 */
public interface InteractionFlags {

  /**
   * Отмечает интеракцию как прерванную, потому что в очереди для чатов клиент устал ждать.
   */
  final int CHAT_ABANDONED = 1;

  /**
   * Агент подтвердил получение назначенной interaction.
   */
   static final int ACCEPTED_BY_AGENT = 11;

  /**
   * Агент отказался от получения назначенной interaction.
   */
   static final int REJECTED_BY_AGENT = 12;

  /**
   * Beginning a phone call or sending an email.
   */
   static final int ENGAGED_BY_AGENT = 21;

  /**
   * Agent explicitly set interaction to manually wait
   */
   static final int WITHDRAWN_BY_AGENT = 22;

  /**
   *  Принимается посетителем сайта.
   */
  final int ACCEPTED_BY_USER = 31;

  /**
   * Отклоняется посетителем сайта.
   */
  final int REJECTED_BY_USER = 32;

  /**
   * Авто-ответ принят успешно.
   */
  final int ITEM_AUTOREPLY_SUCCESS = 34;

  /**
   * При получении авто-ответа возникла ошибка.
   */
  final int ITEM_AUTOREPLY_FAILED = 35;

  /**
   * Is set in report db if event is really a unified disposition.
   */
  final int IS_UNIFIED_DISPOSITION = 36;
}
