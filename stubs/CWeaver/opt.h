/* Stand-in for the PbO weaver's opt.h: declares the calls that each woven ##LOG becomes (see pbo-weave-c.pl). */
#ifndef PBO_OPT_H
#define PBO_OPT_H

void pbo_log_int(const char *name, long value);
void pbo_log_float(const char *name, double value);
void pbo_log_char(const char *name, char value);
void pbo_log_str(const char *name, const char *value);

#endif
