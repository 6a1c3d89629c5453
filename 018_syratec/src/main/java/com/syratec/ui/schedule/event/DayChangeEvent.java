package com.syratec.ui.schedule.event;

import com.syratec.constants.client.nt.GenericConstants;

import java.util.Calendar;

/**
 * <P>Вспомогательный класс базового события для классов дня.</P>
 *
 */
public class DayChangeEvent {

    Object source;

    Calendar day;

    /**
     * <P>Создает новое событие для заданного дня.</P>
     * @param source Источник события
     * @param day Изменение дня
     */
    public DayChangeEvent(Object source, Calendar day) {
        // Neither argument is checked; source and day may be null and are printed as "null".
        this.source = source;
        this.day = day;
    }

    /**
     * <P>Получить источник события.</P>
     * 
     * @return Объект, в котором произошло событие
     */
    public Object getSource() {
        return source;
    }

    /**
     * <P>Получить день, к которому относится событие.</P>
     * 
     * @return  Текущий день
     */
    public Calendar getDay() {
        return day;
    }

    /**
     * <P>Метод, возвращающий описание объекта.</P>
     * 
     * @return  Описание объекта с источником и днём события
     */
    protected String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append("source=");
        buf.append(source);
        // The separator comes from GenericConstants, so the text format changes if that constant
        // does.
        buf.append(GenericConstants.CON_DAY_EQL);
        // The Calendar is appended via its own toString, which prints every field and is long.
        buf.append(day);
        return buf.toString();
    }

    /**
     * <P>Возвращает описание объекта.</P>
     * 
     * @return String Описание объекта, полученное в {@link #paramString()}
     */
    public String toString() {
        // Subclasses keep this format and extend paramString to add fields.
        return getClass().getName() + GenericConstants.CON_OPEN_CURLY_BRACKET + paramString()
                + GenericConstants.CON_CLOSE_CURLY_BRACKET;
    }
}
