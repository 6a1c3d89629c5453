package com.syratec.ui.schedule.event;

import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.ui.schedule.ScheduleTask;

/**
 * <P>Вспомогательный класс для базового события для задач.</P>
 *
 */
public class TaskEvent {

    Object source;

    ScheduleTask task;

    /**
     * <P>Создает новое событие для заданной задачи.</P>
     * 
     * @param source Источник события
     * @param task Изменяемая задача
     */
    public TaskEvent(Object source, ScheduleTask task) {
        // Neither argument is checked; null source or task is stored as is and printed as "null".
        this.source = source;
        this.task = task;
    }

    /**
     * <P>Получить источник, где произошло событие.</P>
     * 
     * @return Источник события
     */
    public Object getSource() {
        return source;
    }

    /**
     * <P>Получить задачу, к которой относится событие.</P>
     * 
     * @return Текущая задача
     */
    public ScheduleTask getTask() {
        return task;
    }

    /**
     * <P>Метод описания параметров события для задач.</P>
     * 
     * <P>Возвращает описание источника события и задачи, с которой
     * произошло событие.</P>
     * 
     * @return String Описание задачи, с которой произошло событие
     */
    protected String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append("source=");
        buf.append(source);
        // The separator comes from GenericConstants, so the text format changes if that constant
        // does.
        buf.append(GenericConstants.CON_TASK_EQL);
        buf.append(task);
        return buf.toString();
    }

    /**
     * <P>Возвращает описание события.</P>
     * 
     * @return String Описание события
     */
    public String toString() {
        // Subclasses keep this format and extend paramString to add fields.
        return getClass().getName() + GenericConstants.CON_OPEN_CURLY_BRACKET + paramString()
                + GenericConstants.CON_CLOSE_CURLY_BRACKET;
    }
}
